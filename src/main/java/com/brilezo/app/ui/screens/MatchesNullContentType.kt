/*
 * Gives every item a null content type, whatever the input.
 */
package com.brilezo.app.ui.screens


object MatchesNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
