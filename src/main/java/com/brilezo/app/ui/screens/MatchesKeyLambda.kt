package com.brilezo.app.ui.screens

import com.brilezo.app.data.LiveMatch
import kotlin.jvm.internal.Lambda

class MatchesKeyLambda(
    private val key: (LiveMatch) -> Any,
    private val items: List<LiveMatch>,
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * Maps the position to its match; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
