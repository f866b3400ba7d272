package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * A no-argument action that is handed only the loading, identity and timer-running state, with no
 * message or form-field holders: it leaves the OTP step and hands the e-mail and username back.
 */
class LeaveOtpStep(
    val isLoading: MutableState<Boolean>,
    val loadingMessage: MutableState<String>,
    val verifiedEmail: MutableState<String>,
    val regUsername: MutableState<String>,
    val isTimerRunning: MutableState<Boolean>,
    val onResult: (String, String) -> Unit,
) : Function0<Unit> {

    override fun invoke() {
        leaveOtpStep(
            isLoading = isLoading,
            loadingMessage = loadingMessage,
            verifiedEmail = verifiedEmail,
            regUsername = regUsername,
            isTimerRunning = isTimerRunning,
            onResult = onResult,
        )
    }
}

/**
 * Leaves the OTP step, not while a request is running: stops the countdown and hands the e-mail
 * and username back to onResult.
 */
internal fun leaveOtpStep(
    isLoading: MutableState<Boolean>,
    loadingMessage: MutableState<String>,
    verifiedEmail: MutableState<String>,
    regUsername: MutableState<String>,
    isTimerRunning: MutableState<Boolean>,
    onResult: (String, String) -> Unit,
) {
    if (isLoading.value) return
    isTimerRunning.value = false
    loadingMessage.value = ""
    onResult(verifiedEmail.value, regUsername.value)
}
