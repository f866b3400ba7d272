/*
 * Asks the API to send an account-deletion OTP for the session token and writes the outcome into
 * the dialog's shared state.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi

internal suspend fun sendDeleteAccountOtp(
    user: UserSession,
    isSendingDeleteOtp: MutableState<Boolean>,
    context: Context,
    deleteOtpSent: MutableState<Boolean>,
    deleteAccountError: MutableState<String?>
) {
            val result = BrilezoApi.requestDeleteAccountOtp(user.token)
            // The sending flag is cleared before either branch runs, so it resets on success and
            // on failure alike.
            isSendingDeleteOtp.value = false
            // On success the OTP counts as sent and the server's message is shown as a long toast.
            // On failure the exception message is stored, or a fixed text when the message is
            // null.
            result.onSuccess { response ->
                deleteOtpSent.value = true
                Toast.makeText(context, response, Toast.LENGTH_LONG).show()
            }.onFailure { e ->
                deleteAccountError.value = e.message ?: "Gagal mengirim OTP."
            }
}
