/*
 * Adapts a per-item content-type function to an index as contentType(items[index]), and an index
 * outside items throws.
 */
package com.brilezo.app.ui.screens

class LiveMatchAllyItemTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
