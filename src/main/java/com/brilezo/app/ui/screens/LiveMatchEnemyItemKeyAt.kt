package com.brilezo.app.ui.screens

class LiveMatchEnemyItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Same as LiveMatchAllyItemKeyAt: applies key to items[index]; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
