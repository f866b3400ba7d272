package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * A no-argument action that is handed only the loading, identity and timer-running state, with no
 * message or form-field holders.
 */
class AuthScreenLambda39(
    val scope: CoroutineScope,
    val isLoading: MutableState<Boolean>,
    val loadingMessage: MutableState<String>,
    val verifiedEmail: MutableState<String>,
    val regUsername: MutableState<String>,
    val isTimerRunning: MutableState<Boolean>,
    val context: Context,
    val onResult: (String, String) -> Unit,
) : Function0<Unit> {

    override fun invoke() {
        authScreenLambda39(
            scope = scope,
            isLoading = isLoading,
            loadingMessage = loadingMessage,
            verifiedEmail = verifiedEmail,
            regUsername = regUsername,
            isTimerRunning = isTimerRunning,
            context = context,
            onResult = onResult,
        )
    }
}
