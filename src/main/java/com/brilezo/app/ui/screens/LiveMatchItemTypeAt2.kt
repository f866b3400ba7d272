package com.brilezo.app.ui.screens

class LiveMatchItemTypeAt2(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Applies contentType to items[index]; an out-of-range index throws, as in
     * LiveMatchItemTypeAt.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
