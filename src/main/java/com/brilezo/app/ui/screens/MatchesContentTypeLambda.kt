package com.brilezo.app.ui.screens

import com.brilezo.app.data.LiveMatch
import kotlin.jvm.internal.Lambda

class MatchesContentTypeLambda(
    private val contentType: (LiveMatch) -> Any?,
    private val items: List<LiveMatch>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Maps the position to its match; contentType may return null.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
