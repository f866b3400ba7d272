package com.brilezo.app.ui.screens

class LiveMatchItemKeyAt2(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Same as LiveMatchItemKeyAt: applies key to items[index]; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
