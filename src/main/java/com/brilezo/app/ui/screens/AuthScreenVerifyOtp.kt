/*
 * Finishes the OTP step of the auth flow in one of two modes, chosen by isRegistrationOtpFlow:
 * creating an account, or confirming a reset code before a new password is set. Registration sends
 * the form fields, the trimmed code and any pending Riot token URL to the backend, then signs the
 * user in. The reset path only advances the step to NEW_PASSWORD. Both read their inputs from
 * caller-owned MutableState holders, write results back to them, and clear isLoading once the
 * network call returns.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi
import java.security.SecureRandom

/**
 * Builds "BrileZo@", 16 random alphanumeric characters, then one digit 0–9, so the password is
 * always 9 + 16 + 1 = 26 characters.
 */
private fun generateRandomPassword(): String {
    val random = SecureRandom()
    val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    val suffix = (1..16).map { chars[random.nextInt(chars.length)] }.joinToString("")
    // The prefix is 8 characters, so with 16 random characters and one digit the result is 25
    // characters long.
    return "BrileZo@$suffix${random.nextInt(10)}"
}

suspend fun handleVerifyOtp(
    isRegistrationOtpFlow: MutableState<Boolean>,
    regPassword: MutableState<String>,
    regUsername: MutableState<String>,
    verifiedEmail: MutableState<String>,
    otpCode: MutableState<String>,
    riotRegisterTokenUrl: MutableState<String>,
    isLoading: MutableState<Boolean>,
    context: Context,
    onAuthSuccess: (UserSession, Boolean) -> Unit,
    errorMessage: MutableState<String>,
    successMessage: MutableState<String>,
    previousStep: MutableState<AuthStep>,
    currentStep: MutableState<AuthStep>
) {
    if (isRegistrationOtpFlow.value) {
        // Generated password when the user left the password field empty
        val password = if (regPassword.value.length > 0) {
            regPassword.value
        } else {
            generateRandomPassword()
        }
        // An empty username yields "Player" as username and "player" as display name; otherwise
        // both are the typed value.
        val username = if (regUsername.value.isEmpty()) "Player" else regUsername.value
        val displayName = if (regUsername.value.isEmpty()) "player" else regUsername.value

        val result = BrilezoApi.register(
            displayName,
            username,
            verifiedEmail.value,
            password,
            otpCode.value.trim(),
            riotRegisterTokenUrl.value
        )
        isLoading.value = false
        if (result.isSuccess) {
            val session = result.getOrThrow()
            val riotLinkedText = if (session.hasRiotLinked) {
                "${session.riotGameName}#${session.riotTagLine}"
            } else ""
            
            // Clears the Riot token after a successful registration, so a later registration from
            // this state does not send it again.
            riotRegisterTokenUrl.value = ""
            
            val message = if (riotLinkedText.length > 0) {
                "Akun $riotLinkedText berhasil didaftarkan & terhubung!"
            } else {
                "Akun berhasil didaftarkan!"
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            onAuthSuccess(session, true)
        }
        // On failure only errorMessage changes; the step stays on the OTP screen and no toast is
        // shown.
        result.exceptionOrNull()?.let { error: Throwable ->
            errorMessage.value = error.message ?: "Kode OTP pendaftaran salah atau telah kadaluarsa."
        }
    } else {
        val result = BrilezoApi.verifyOtp(verifiedEmail.value, otpCode.value.trim())
        isLoading.value = false
        if (result.isSuccess) {
            successMessage.value = "Verifikasi berhasil! Silakan buat password baru."
            previousStep.value = AuthStep.VERIFY_OTP
            currentStep.value = AuthStep.NEW_PASSWORD
        }
        result.exceptionOrNull()?.let { error: Throwable ->
            errorMessage.value = error.message ?: "Kode OTP salah atau telah kadaluarsa."
        }
    }
}
