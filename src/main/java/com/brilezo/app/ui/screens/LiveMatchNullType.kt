/*
 * Content-type function that ignores its item and always returns null.
 */
package com.brilezo.app.ui.screens

object LiveMatchNullType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
