/*
 * Holds one store skin's display data, with a default for every field, plus read-only aliases.
 */
package com.brilezo.app.data

data class StoreSkin(
    val uuid: String = "",
    val name: String = "",
    val icon: String = "",
    val cost: Int = 1775,
    val weapon: String = "Weapon",
    val tierName: String = "Premium",
    val tierColor: String = "#ff4655"
) {
    /**
     * Body getters stay out of equals, hashCode and copy, and always mirror the constructor
     * values.
     */
    val id: String get() = uuid
    val tier: String get() = tierName
    val weaponType: String get() = weapon
}
