/*
 * Carries a Google account's e-mail, name, id and avatar alongside the error message.
 */
package com.brilezo.app.data

class GoogleNotRegisteredException(
    val email: String,
    val name: String,
    val googleId: String,
    val avatar: String,
    message: String
) : Exception(message)
