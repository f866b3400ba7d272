/*
 * Requests a forgot-password OTP for the session email and clears the sending flag. It then shows
 * a long toast on success or records the error on failure.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.ui.L

suspend fun sendForgotPasswordOtp(
    user: UserSession,
    isSendingForgotPasswordOtp: MutableState<Boolean>,
    context: Context,
    changePasswordError: MutableState<String?>
) {
    val result = BrilezoApi.forgotPassword(user.email)
    isSendingForgotPasswordOtp.value = false
    result.onSuccess {
        // The first message is used only when L.lang equals "id" exactly; any other value gets the
        // English message.
        val isId = L.lang == "id"
        Toast.makeText(
            context,
            if (isId) "Kode OTP telah dikirim ke ${user.email}." else "OTP code sent to ${user.email}.",
            Toast.LENGTH_LONG
        ).show()
    }.onFailure { e ->
        changePasswordError.value = e.message ?: "Gagal mengirim OTP."
    }
}
