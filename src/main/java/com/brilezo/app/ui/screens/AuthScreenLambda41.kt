package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Captures every holder that resendOtp takes, including otpTimerSeconds, plus the form fields.
 * There is no Context or result callback.
 */
class AuthScreenLambda41(
    val scope: CoroutineScope,
    val isLoading: MutableState<Boolean>,
    val loadingMessage: MutableState<String>,
    val verifiedEmail: MutableState<String>,
    val regUsername: MutableState<String>,
    val isTimerRunning: MutableState<Boolean>,
    val successMessage: MutableState<String>,
    val errorMessage: MutableState<String>,
    val otpTimerSeconds: MutableIntState,
    val email: MutableState<String>,
    val password: MutableState<String>,
    val name: MutableState<String>,
    val phone: MutableState<String>,
) : Function0<Unit> {

    override fun invoke() {
        // Since invoke is not a suspend function, any suspend work reached from here has to be
        // started through the captured scope.
        authScreenLambda41(
            scope = scope,
            isLoading = isLoading,
            loadingMessage = loadingMessage,
            verifiedEmail = verifiedEmail,
            regUsername = regUsername,
            isTimerRunning = isTimerRunning,
            successMessage = successMessage,
            errorMessage = errorMessage,
            otpTimerSeconds = otpTimerSeconds,
            email = email,
            password = password,
            name = name,
            phone = phone,
        )
    }
}
