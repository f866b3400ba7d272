package com.brilezo.app.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Yields null for any item; the argument is never read.
 */
object MatchesNullContentType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
