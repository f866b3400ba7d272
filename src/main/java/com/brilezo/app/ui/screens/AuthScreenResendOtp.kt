/*
 * Drives one resend round through shared Compose state holders. It raises the loading flag and
 * message, suspends on the API call, and then either resets the countdown and success text or
 * copies the error text.
 */
package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.BrilezoApi

// Requests a new registration code and restarts the 60-second countdown on success.
internal suspend fun resendOtp(
    isLoading: MutableState<Boolean>,
    loadingMessage: MutableState<String>,
    verifiedEmail: MutableState<String>,
    regUsername: MutableState<String>,
    otpTimerSeconds: MutableIntState,
    isTimerRunning: MutableState<Boolean>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
) {
    isLoading.value = true
    loadingMessage.value = "Mengirim ulang kode OTP..."
    val result = BrilezoApi.sendRegistrationOtp(verifiedEmail.value, regUsername.value)
    // Cleared before the result is checked, so the loading indicator drops on both success and
    // failure.
    isLoading.value = false
    if (result.isSuccess) {
        otpTimerSeconds.intValue = 60
        isTimerRunning.value = true
        successMessage.value = "Kode OTP baru telah dikirimkan ke ${verifiedEmail.value}"
    }
    // A Result holds either a value or an exception, so only this block or the success branch
    // runs. A null message falls back to the fixed text.
    result.exceptionOrNull()?.let { error ->
        errorMessage.value = error.message ?: "Gagal mengirim ulang kode OTP."
    }
}
