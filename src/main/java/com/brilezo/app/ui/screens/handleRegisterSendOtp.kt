/*
 * Requests a registration OTP for the trimmed email and username and waits for the result. On
 * success, it stores the email returned by the API, marks the flow as registration and moves from
 * REGISTER to VERIFY_OTP with a fresh 60-second timer. On failure, it sets only the error message,
 * using a fallback when the exception has no message.
 */
package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.BrilezoApi

suspend fun handleRegisterSendOtp(
    regEmail: MutableState<String>,
    regUsername: MutableState<String>,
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
    val result = BrilezoApi.sendRegistrationOtp(regEmail.value.trim(), regUsername.value.trim())
    // Loading is cleared before the result branches, so it ends false on both success and failure;
    // this function never sets it true.
    isLoading.value = false
    result.onSuccess { email ->
        verifiedEmail.value = email
        // Tells the shared VERIFY_OTP step that this code belongs to registration;
        // handleSendOtpRequest sets false here for password reset.
        isRegistrationOtpFlow.value = true
        otpCode.value = ""
        otpTimerSeconds.value = 60
        isTimerRunning.value = true
        successMessage.value = "Kode OTP 6 digit telah dikirimkan ke $email. Silakan verifikasi untuk menyelesaikan pendaftaran."
        previousStep.value = AuthStep.REGISTER
        currentStep.value = AuthStep.VERIFY_OTP
    }.onFailure { error ->
        errorMessage.value = error.message ?: "Gagal mengirim kode OTP pendaftaran."
    }
}
