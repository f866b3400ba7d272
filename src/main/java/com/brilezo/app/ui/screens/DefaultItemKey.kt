package com.brilezo.app.ui.screens

/**
 * Grid item lambda that returns null for every item.
 */
object DefaultItemKey : (Any) -> Any? {
    /**
     * A null key makes the grid fall back to the item's position.
     */
    override fun invoke(item: Any): Any? = null
}
