package com.brilezo.app.ui.screens

/**
 * Resolves the grid key of the item at a given index by applying [key] to it.
 */
class ItemKeyLookup<T>(private val key: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    /**
     * An index outside items throws, so the grid's item count must equal items.size.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
