/*
 * Adapts a per-item key function to an index as key(items[index]), and an index outside items
 * throws.
 */
package com.brilezo.app.ui.screens

class LiveMatchAllyItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
