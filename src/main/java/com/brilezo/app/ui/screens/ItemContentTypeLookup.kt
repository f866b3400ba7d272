package com.brilezo.app.ui.screens

/**
 * Resolves the content type of the item at a given index by applying [contentType] to it.
 */
class ItemContentTypeLookup<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    /**
     * Equal content types let the grid reuse compositions; index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
