/*
 * Wraps the resend flow as a no-argument action. The class stores the scope and state holders, and
 * each call clears any old error and starts resendOtp in a coroutine on that scope. The call
 * therefore returns before the request finishes, and the loading, timer and message updates all
 * happen later inside the coroutine.
 */
package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Captures every holder that resendOtp takes, including otpTimerSeconds. There is no Context or
 * result callback.
 */
class ResendRegistrationOtp(
    val scope: CoroutineScope,
    val isLoading: MutableState<Boolean>,
    val loadingMessage: MutableState<String>,
    val verifiedEmail: MutableState<String>,
    val regUsername: MutableState<String>,
    val isTimerRunning: MutableState<Boolean>,
    val successMessage: MutableState<String>,
    val errorMessage: MutableState<String>,
    val otpTimerSeconds: MutableIntState,
) : Function0<Unit> {

    /**
     * Lets an instance stand where a () -> Unit handler is expected. Each call launches a new
     * request, and this path does not check isLoading first.
     */
    override fun invoke() {
        resendRegistrationOtp(
            scope = scope,
            isLoading = isLoading,
            loadingMessage = loadingMessage,
            verifiedEmail = verifiedEmail,
            regUsername = regUsername,
            isTimerRunning = isTimerRunning,
            successMessage = successMessage,
            errorMessage = errorMessage,
            otpTimerSeconds = otpTimerSeconds,
        )
    }
}

/** Asks for a new registration code through resendOtp. */
internal fun resendRegistrationOtp(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    loadingMessage: MutableState<String>,
    verifiedEmail: MutableState<String>,
    regUsername: MutableState<String>,
    isTimerRunning: MutableState<Boolean>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    otpTimerSeconds: MutableIntState,
) {
    // Cleared synchronously, before the coroutine starts, so a stale error disappears at once
    // rather than after the request returns.
    errorMessage.value = ""
    scope.launch {
        // The arguments are positional, and several share the type MutableState<String>. A swap
        // among the message, e-mail or username holders would still compile, so the order must
        // keep matching resendOtp's parameter list.
        resendOtp(isLoading, loadingMessage, verifiedEmail, regUsername, otpTimerSeconds, isTimerRunning, successMessage, errorMessage)
    }
}
