package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * A no-argument action that, unlike the resend one, also carries otp, context and onResult, but
 * not otpTimerSeconds.
 */
class AuthScreenLambda42(
    val scope: CoroutineScope,
    val isLoading: MutableState<Boolean>,
    val loadingMessage: MutableState<String>,
    val verifiedEmail: MutableState<String>,
    val regUsername: MutableState<String>,
    val isTimerRunning: MutableState<Boolean>,
    val successMessage: MutableState<String>,
    val errorMessage: MutableState<String>,
    val email: MutableState<String>,
    val password: MutableState<String>,
    val context: Context,
    val onResult: (String, String) -> Unit,
    val name: MutableState<String>,
    val phone: MutableState<String>,
    val otp: MutableState<String>,
) : Function0<Unit> {

    override fun invoke() {
        // Named arguments matter because email, password, name, phone and otp are all
        // MutableState<String>, so a positional call would compile with them swapped.
        authScreenLambda42(
            scope = scope,
            isLoading = isLoading,
            loadingMessage = loadingMessage,
            verifiedEmail = verifiedEmail,
            regUsername = regUsername,
            isTimerRunning = isTimerRunning,
            successMessage = successMessage,
            errorMessage = errorMessage,
            email = email,
            password = password,
            context = context,
            onResult = onResult,
            name = name,
            phone = phone,
            otp = otp,
        )
    }
}
