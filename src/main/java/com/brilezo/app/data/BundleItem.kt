/*
 * A bundle entry: name, weapon, icon and cost, every field defaulted.
 */
package com.brilezo.app.data

data class BundleItem(
    val name: String = "",
    val weapon: String = "",
    val cost: Int = 1775,
    val icon: String = ""
)
