package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Takes one String per call and forwards it as it. Unlike the ActivityResult handler, it carries
 * no otp, otpTimerSeconds or isRegistering holder.
 */
class AuthScreenLambda38(
    val scope: CoroutineScope,
    val isLoading: MutableState<Boolean>,
    val loadingMessage: MutableState<String>,
    val verifiedEmail: MutableState<String>,
    val regUsername: MutableState<String>,
    val context: Context,
    val onResult: (String, String) -> Unit,
    val isTimerRunning: MutableState<Boolean>,
    val successMessage: MutableState<String>,
    val errorMessage: MutableState<String>,
    val email: MutableState<String>,
    val password: MutableState<String>,
    val name: MutableState<String>,
    val phone: MutableState<String>,
) : Function1<String, Unit> {

    override fun invoke(p1: String) {
        // The order here differs from the constructor, which is harmless only because every
        // argument is named.
        authScreenLambda38(
            scope = scope,
            isLoading = isLoading,
            loadingMessage = loadingMessage,
            verifiedEmail = verifiedEmail,
            regUsername = regUsername,
            context = context,
            onResult = onResult,
            isTimerRunning = isTimerRunning,
            successMessage = successMessage,
            errorMessage = errorMessage,
            email = email,
            password = password,
            name = name,
            phone = phone,
            it = p1,
        )
    }
}
