/*
 * Submits the new password together with the verified email and the trimmed OTP code. On success,
 * it shows a long toast, switches from NEW_PASSWORD to LOGIN with the email prefilled and the
 * password field emptied, and sets a success message. On failure, it only sets the error message.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.BrilezoApi

suspend fun handleResetPasswordSubmit(
    newPass: String,
    verifiedEmail: MutableState<String>,
    otpCode: MutableState<String>,
    isLoading: MutableState<Boolean>,
    context: Context,
    previousStep: MutableState<AuthStep>,
    currentStep: MutableState<AuthStep>,
    loginEmail: MutableState<String>,
    loginPassword: MutableState<String>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>
) {
    // The OTP is trimmed but newPass is sent exactly as given.
    val result = BrilezoApi.resetPassword(verifiedEmail.value, otpCode.value.trim(), newPass)
    isLoading.value = false
    result.onSuccess {
        Toast.makeText(context, "Password berhasil diubah! Silakan masuk.", Toast.LENGTH_LONG).show()
        previousStep.value = AuthStep.NEW_PASSWORD
        currentStep.value = AuthStep.LOGIN
        // Login reuses the email the reset was done for, so the user only types the new password.
        loginEmail.value = verifiedEmail.value
        loginPassword.value = ""
        successMessage.value = "Password berhasil diperbarui. Silakan masuk."
    }.onFailure { error ->
        errorMessage.value = error.message ?: "Gagal mereset password."
    }
}
