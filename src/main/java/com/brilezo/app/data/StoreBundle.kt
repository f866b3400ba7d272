/*
 * Immutable value describing a store bundle: banner, total price, remaining seconds, items and
 * tier display values.
 */
package com.brilezo.app.data

data class StoreBundle(
    val uuid: String = "",
    val name: String = "",
    val banner: String = "",
    val totalPrice: Int = 8700,
    val remainingSeconds: Int = 86400,
    val items: List<BundleItem> = emptyList(),
    val tierName: String = "Premium",
    val tierColor: String = "#ff4655"
)
