/*
 * Signs in with Google account data through the API. On success it shows a toast and passes the
 * session to onAuthSuccess. When the API reports the account as not registered, it fills the
 * registration state from the Google email and name, then sends a registration OTP in a separate
 * coroutine and moves the screen to OTP verification. Any other failure only sets errorMessage.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.GoogleNotRegisteredException
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun googleLoginFlow(
    email: String,
    name: String,
    googleId: String,
    avatar: String,
    idToken: String,
    isLoginOnly: Boolean,
    isLoading: MutableState<Boolean>,
    context: Context,
    onAuthSuccess: (UserSession, Boolean) -> Unit,
    scope: CoroutineScope,
    regEmail: MutableState<String>,
    regUsername: MutableState<String>,
    regPassword: MutableState<String>,
    isRegistrationOtpFlow: MutableState<Boolean>,
    verifiedEmail: MutableState<String>,
    loadingMessage: MutableState<String>,
    otpCode: MutableState<String>,
    otpTimerSeconds: MutableIntState,
    isTimerRunning: MutableState<Boolean>,
    successMessage: MutableState<String>,
    previousStep: MutableState<AuthStep>,
    currentStep: MutableState<AuthStep>,
    errorMessage: MutableState<String>
) {
    val result = BrilezoApi.googleNativeLogin(email, name, googleId, avatar, idToken, isLoginOnly)
    // Loading is cleared before either branch runs, so both the success callback and the error
    // path start from a finished state.
    isLoading.value = false
    result.onSuccess { session ->
        Toast.makeText(context, "Berhasil masuk dengan Akun Google!", Toast.LENGTH_SHORT).show()
        onAuthSuccess(session, false)
    }.onFailure { error ->
        if (error is GoogleNotRegisteredException) {
            regEmail.value = error.email
            // Derive a username from the Google display name: no spaces, lowercase, letters/digits/underscore only
            val suggestedUsername = error.name.replace(" ", "")
                .lowercase()
                .filter { it.isLetterOrDigit() || it == '_' }
            // Example: the name "Ali Rahman!" becomes "AliRahman!", then "alirahman!", then
            // "alirahman". A name made only of symbols filters down to empty, so "player" is used.
            regUsername.value = suggestedUsername.ifEmpty { "player" }
            regPassword.value = ""
            isRegistrationOtpFlow.value = true
            verifiedEmail.value = error.email
            // The OTP request runs on the given scope, so this function returns without waiting
            // for it. Loading is raised again only for this request.
            scope.launch {
                isLoading.value = true
                loadingMessage.value = "Mengirim kode OTP pendaftaran ke ${error.email}..."
                // Sends the username that was just stored, which is the suggested one.
                val otpResult = BrilezoApi.sendRegistrationOtp(error.email, regUsername.value)
                isLoading.value = false
                otpResult.onSuccess {
                    otpCode.value = ""
                    // A successful send clears any old code and starts a 60-second countdown.
                    otpTimerSeconds.value = 60
                    isTimerRunning.value = true
                    successMessage.value = "Akun Google (${error.email}) belum terdaftar. Masukkan 6 digit kode OTP yang dikirimkan untuk menyelesaikan pendaftaran."
                    previousStep.value = AuthStep.REGISTER
                    currentStep.value = AuthStep.VERIFY_OTP
                }.onFailure {
                    errorMessage.value = it.message ?: "Gagal mengirim kode OTP."
                    // If sending fails, the user lands on REGISTER with the email and username
                    // already filled in, and LOGIN is recorded as the previous step.
                    previousStep.value = AuthStep.LOGIN
                    currentStep.value = AuthStep.REGISTER
                }
            }
        } else {
            // The API error text is used when present, otherwise a generic message.
            errorMessage.value = error.message ?: "Login Google gagal."
        }
    }
}
