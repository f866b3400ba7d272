/*
 * Asks the API for a password-reset OTP using the trimmed identity. The API returns the email the
 * code went to, which becomes verifiedEmail. handleResetPasswordSubmit later sends verifiedEmail
 * with the OTP. On success, the flow is marked as non-registration and moves from FORGOT_PASSWORD
 * to VERIFY_OTP.
 */
package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.BrilezoApi

suspend fun handleSendOtpRequest(
    forgotIdentity: MutableState<String>,
    isLoading: MutableState<Boolean>,
    verifiedEmail: MutableState<String>,
    isRegistrationOtpFlow: MutableState<Boolean>,
    otpCode: MutableState<String>,
    otpTimerSeconds: MutableIntState,
    isTimerRunning: MutableState<Boolean>,
    successMessage: MutableState<String>,
    previousStep: MutableState<AuthStep>,
    currentStep: MutableState<AuthStep>,
    errorMessage: MutableState<String>
) {
    val result = BrilezoApi.forgotPassword(forgotIdentity.value.trim())
    isLoading.value = false
    result.onSuccess { email ->
        verifiedEmail.value = email
        isRegistrationOtpFlow.value = false
        // The old code is cleared and the 60-second countdown restarts, so a resend starts with an
        // empty field and a full timer.
        otpCode.value = ""
        otpTimerSeconds.value = 60
        isTimerRunning.value = true
        successMessage.value = "Kode OTP 6 digit berhasil dikirim ke $email"
        previousStep.value = AuthStep.FORGOT_PASSWORD
        currentStep.value = AuthStep.VERIFY_OTP
    }.onFailure { error ->
        errorMessage.value = error.message ?: "Gagal mengirim kode OTP."
    }
}
