/*
 * Sends a Google sign-in result to the backend to link it with the signed-in user, then saves and
 * passes on the returned user. The caller raises isLinkingGoogle beforehand, and this function
 * lowers it when the request finishes.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi

suspend fun linkGoogleAccount(
    user: UserSession,
    email: String,
    name: String,
    sub: String,
    picture: String,
    idToken: String,
    isLinkingGoogle: MutableState<Boolean>,
    sessionManager: SessionManager,
    onUserUpdated: (UserSession) -> Unit,
    context: Context
) {
    val result = BrilezoApi.linkGoogleNative(
        user.token,
        email,
        name,
        sub,
        picture,
        idToken
    )
    // This is cleared before the branch, so the loading state ends on both success and failure.
    isLinkingGoogle.value = false
    if (result.isSuccess) {
        val newUser = result.getOrThrow()
        sessionManager.saveUser(newUser)
        onUserUpdated(newUser)
        Toast.makeText(context, "Akun Google ($email) berhasil dihubungkan!", Toast.LENGTH_LONG).show()
    }
    // A Result is either success or failure, so only one toast shows; a missing message falls back
    // to the fixed text.
    result.exceptionOrNull()?.let {
        Toast.makeText(context, it.message ?: "Gagal menghubungkan Google.", Toast.LENGTH_LONG).show()
    }
}
