/*
 * Runs the OTP check as a no-argument action. invoke forwards the captured holders to
 * verifyOtpCode. That function updates the error, loading and message holders at once and then
 * starts handleVerifyOtp in the captured scope. The holders are shared with the caller's UI, so
 * their values show on screen before the coroutine runs.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A no-argument action that, unlike the resend one, also carries otp, context and onResult, but
 * not otpTimerSeconds: it checks the typed OTP.
 */
class VerifyOtpCode(
    val scope: CoroutineScope,
    val isLoading: MutableState<Boolean>,
    val loadingMessage: MutableState<String>,
    val verifiedEmail: MutableState<String>,
    val regUsername: MutableState<String>,
    val isRegistrationOtpFlow: MutableState<Boolean>,
    val successMessage: MutableState<String>,
    val errorMessage: MutableState<String>,
    val riotRegisterTokenUrl: MutableState<String>,
    val regPassword: MutableState<String>,
    val context: Context,
    val onResult: (UserSession, Boolean) -> Unit,
    val previousStep: MutableState<AuthStep>,
    val currentStep: MutableState<AuthStep>,
    val otp: MutableState<String>,
) : Function0<Unit> {

    /**
     * Because this is Function0, an instance can be given directly as an onClick-style callback.
     */
    override fun invoke() {
        // Named arguments matter because several holders are MutableState<String>, so a
        // positional call would compile with them swapped.
        verifyOtpCode(
            scope = scope,
            isLoading = isLoading,
            loadingMessage = loadingMessage,
            verifiedEmail = verifiedEmail,
            regUsername = regUsername,
            isRegistrationOtpFlow = isRegistrationOtpFlow,
            successMessage = successMessage,
            errorMessage = errorMessage,
            riotRegisterTokenUrl = riotRegisterTokenUrl,
            regPassword = regPassword,
            context = context,
            onResult = onResult,
            previousStep = previousStep,
            currentStep = currentStep,
            otp = otp,
        )
    }
}

/** Checks the typed code (otp) through handleVerifyOtp: registration or password reset. */
internal fun verifyOtpCode(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    loadingMessage: MutableState<String>,
    verifiedEmail: MutableState<String>,
    regUsername: MutableState<String>,
    isRegistrationOtpFlow: MutableState<Boolean>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    riotRegisterTokenUrl: MutableState<String>,
    regPassword: MutableState<String>,
    context: Context,
    onResult: (UserSession, Boolean) -> Unit,
    previousStep: MutableState<AuthStep>,
    currentStep: MutableState<AuthStep>,
    otp: MutableState<String>,
) {
    // Any earlier error is cleared before the new attempt, so a stale message does not show during
    // it.
    errorMessage.value = ""
    // Loading is set synchronously, before the launch. Nothing in this function sets it back.
    isLoading.value = true
    // The flag is read at call time: true gives "Membuat akun...", and false gives the
    // OTP-checking text.
    loadingMessage.value = if (isRegistrationOtpFlow.value) "Membuat akun..." else "Memverifikasi kode OTP..."
    // launch returns at once, so verifyOtpCode returns before verification finishes.
    scope.launch {
        // Holders are passed rather than their values, so handleVerifyOtp reads otp when it runs.
        // The arguments are positional, so their order must match its parameters.
        handleVerifyOtp(
            isRegistrationOtpFlow, regPassword, regUsername, verifiedEmail, otp, riotRegisterTokenUrl, isLoading,
            context, onResult, errorMessage, successMessage, previousStep, currentStep,
        )
    }
}
