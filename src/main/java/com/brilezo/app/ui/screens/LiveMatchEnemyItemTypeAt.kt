package com.brilezo.app.ui.screens

class LiveMatchEnemyItemTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Applies contentType to items[index]; an out-of-range index throws, as in
     * LiveMatchAllyItemTypeAt.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
