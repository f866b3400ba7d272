/*
 * Asks the API again for a forgot-password OTP for the session email. It clears the sending flag,
 * then shows a short toast or records the error.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi

suspend fun resendForgotPasswordOtp(
    user: UserSession,
    isSendingForgotPasswordOtp: MutableState<Boolean>,
    context: Context,
    changePasswordError: MutableState<String?>
) {
    val result = BrilezoApi.forgotPassword(user.email)
    isSendingForgotPasswordOtp.value = false
    result.onSuccess {
        Toast.makeText(context, "OTP baru dikirim ke ${user.email}.", Toast.LENGTH_SHORT).show()
    }.onFailure { e ->
        changePasswordError.value = e.message
    }
}
