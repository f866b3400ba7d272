/*
 * Key function that ignores its item and always returns null.
 */
package com.brilezo.app.ui.screens

object LiveMatchNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
