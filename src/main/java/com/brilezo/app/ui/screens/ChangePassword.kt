/*
 * Submits a password change using the session token and writes the outcome into caller-owned
 * Compose state. On success it shows a toast and clears the inputs; on failure it stores an error
 * message.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi

suspend fun changePassword(
    user: UserSession,
    isForgotOldPasswordMode: MutableState<Boolean>,
    oldPasswordInput: MutableState<String>,
    newPasswordInput: MutableState<String>,
    forgotOldPasswordOtp: MutableState<String>,
    isChangingPassword: MutableState<Boolean>,
    context: Context,
    confirmPasswordInput: MutableState<String>,
    changePasswordError: MutableState<String?>
) {
    // In forgot-old-password mode the old password goes out empty and the OTP is sent; otherwise
    // the reverse, so only one credential is ever filled.
    val result = BrilezoApi.changePassword(
        user.token,
        if (isForgotOldPasswordMode.value) "" else oldPasswordInput.value,
        newPasswordInput.value,
        if (isForgotOldPasswordMode.value) forgotOldPasswordOtp.value else ""
    )
    // The busy flag is cleared before the result is checked, so it drops on both success and
    // failure.
    isChangingPassword.value = false
    result.onSuccess { msg ->
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        // Clear inputs on success
        oldPasswordInput.value = ""
        newPasswordInput.value = ""
        confirmPasswordInput.value = ""
        forgotOldPasswordOtp.value = ""
        isForgotOldPasswordMode.value = false
    }.onFailure { e ->
        changePasswordError.value = e.message ?: "Gagal mengubah password."
    }
}
