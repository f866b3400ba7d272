/*
 * Turns a per-match content-type function into one that takes a list index.
 */
package com.brilezo.app.ui.screens

import com.brilezo.app.data.LiveMatch

class MatchesContentTypeAt(
    private val contentType: (LiveMatch) -> Any?,
    private val items: List<LiveMatch>,
) : (Int) -> Any? {
    /**
     * The index must lie within items.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
