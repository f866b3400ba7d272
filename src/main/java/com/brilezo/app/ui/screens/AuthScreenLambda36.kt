package com.brilezo.app.ui.screens

import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Handles an ActivityResult. The MutableState holders are shared references, so a write made
 * through them is visible to whatever holds the same state objects.
 */
class AuthScreenLambda36(
    val scope: CoroutineScope,
    val context: Context,
    val isLoading: MutableState<Boolean>,
    val loadingMessage: MutableState<String>,
    val verifiedEmail: MutableState<String>,
    val regUsername: MutableState<String>,
    val onResult: (String, String) -> Unit,
    val isTimerRunning: MutableState<Boolean>,
    val successMessage: MutableState<String>,
    val errorMessage: MutableState<String>,
    val email: MutableState<String>,
    val password: MutableState<String>,
    val name: MutableState<String>,
    val otpTimerSeconds: MutableIntState,
    val phone: MutableState<String>,
    val otp: MutableState<String>,
    val isRegistering: MutableState<Boolean>,
) : Function1<ActivityResult, Unit> {

    override fun invoke(p1: ActivityResult) {
        // The result goes in as it. Scope, context and holders are passed as references, so
        // nothing is snapshotted at this point and later reads see current state values.
        authScreenLambda36(
            scope = scope,
            context = context,
            isLoading = isLoading,
            loadingMessage = loadingMessage,
            verifiedEmail = verifiedEmail,
            regUsername = regUsername,
            onResult = onResult,
            isTimerRunning = isTimerRunning,
            successMessage = successMessage,
            errorMessage = errorMessage,
            email = email,
            password = password,
            name = name,
            otpTimerSeconds = otpTimerSeconds,
            phone = phone,
            otp = otp,
            isRegistering = isRegistering,
            it = p1,
        )
    }
}
