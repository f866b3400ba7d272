/*
 * Immutable value holding one store accessory's id, name, type, icon and cost.
 */
package com.brilezo.app.data

data class StoreAccessory(
    val uuid: String = "",
    val name: String = "",
    val type: String = "Item",
    val icon: String = "",
    val cost: Int = 4000
)
