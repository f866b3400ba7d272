/*
 * Signs in with email and password taken from state. It clears isLoading once the API answers. On
 * success it greets the user by username and hands the session to onAuthSuccess. On failure it
 * shows the API error or a fallback message.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi

suspend fun loginFlow(
    loginEmail: MutableState<String>,
    loginPassword: MutableState<String>,
    isLoading: MutableState<Boolean>,
    context: Context,
    onAuthSuccess: (UserSession, Boolean) -> Unit,
    errorMessage: MutableState<String>
) {
    // Only the email is trimmed; the password is sent exactly as typed.
    val email = loginEmail.value.trim()
    val password = loginPassword.value
    val result = BrilezoApi.login(email, password)
    isLoading.value = false
    result.onSuccess { session ->
        Toast.makeText(context, "Selamat datang kembali, ${session.username}!", Toast.LENGTH_SHORT).show()
        onAuthSuccess(session, false)
    }.onFailure { error ->
        errorMessage.value = error.message ?: "Login gagal. Periksa email dan password Anda."
    }
}
