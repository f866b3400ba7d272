/*
 * Turns a per-match key function into one taking an index; the index must be valid.
 */
package com.brilezo.app.ui.screens

import com.brilezo.app.data.LiveMatch

class MatchesKeyAt(
    private val key: (LiveMatch) -> Any,
    private val items: List<LiveMatch>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
