/*
 * Turns a Riot redirect URL into a sign-in attempt. The class keeps the scope, context, result
 * callback and state holders. Each call with a URL clears the error, raises the loading state
 * synchronously and then launches processRiotLogin on the scope. Unlike the OTP resend path, the
 * loading flag is set here before the coroutine, so progress shows immediately. The flag is then
 * handed to processRiotLogin for its later updates.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Takes the Riot redirect URL per call and forwards it as redirectUrl. Unlike the ActivityResult handler, it
 * carries the Riot registration holders instead of the OTP ones.
 */
class RiotRedirectHandler(
    val scope: CoroutineScope,
    val isLoading: MutableState<Boolean>,
    val loadingMessage: MutableState<String>,
    val regUsername: MutableState<String>,
    val context: Context,
    val onResult: (UserSession, Boolean) -> Unit,
    val previousStep: MutableState<AuthStep>,
    val successMessage: MutableState<String>,
    val errorMessage: MutableState<String>,
    val riotRegisterTokenUrl: MutableState<String>,
    val riotRegisterGameName: MutableState<String>,
    val riotRegisterTagLine: MutableState<String>,
    val currentStep: MutableState<AuthStep>,
) : Function1<String, Unit> {

    /**
     * Implements Function1<String, Unit>, so an instance can be passed wherever a (String) -> Unit
     * is expected. The URL is the only per-call input; everything else is fixed at construction.
     */
    override fun invoke(redirectUrl: String) {
        handleRiotRedirect(
            scope = scope,
            isLoading = isLoading,
            loadingMessage = loadingMessage,
            regUsername = regUsername,
            context = context,
            onResult = onResult,
            previousStep = previousStep,
            successMessage = successMessage,
            errorMessage = errorMessage,
            riotRegisterTokenUrl = riotRegisterTokenUrl,
            riotRegisterGameName = riotRegisterGameName,
            riotRegisterTagLine = riotRegisterTagLine,
            currentStep = currentStep,
            redirectUrl = redirectUrl,
        )
    }
}

/** Signs in with the Riot redirect URL through processRiotLogin. */
internal fun handleRiotRedirect(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    loadingMessage: MutableState<String>,
    regUsername: MutableState<String>,
    context: Context,
    onResult: (UserSession, Boolean) -> Unit,
    previousStep: MutableState<AuthStep>,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String>,
    riotRegisterTokenUrl: MutableState<String>,
    riotRegisterGameName: MutableState<String>,
    riotRegisterTagLine: MutableState<String>,
    currentStep: MutableState<AuthStep>,
    redirectUrl: String,
) {
    // Error, loading flag and message are all set before launching, so the screen reflects the new
    // attempt before the coroutine is even scheduled.
    errorMessage.value = ""
    isLoading.value = true
    loadingMessage.value = "Memverifikasi akun Riot Games..."
    scope.launch {
        // The arguments are positional. Several are MutableState<String>, and two are
        // MutableState<AuthStep> (previousStep, currentStep), so a swap among same-typed holders
        // would compile silently. Their order must follow processRiotLogin's own parameter order.
        // loadingMessage is not passed on.
        processRiotLogin(
            redirectUrl, isLoading, context, onResult, riotRegisterTokenUrl, riotRegisterGameName, riotRegisterTagLine,
            regUsername, errorMessage, successMessage, previousStep, currentStep,
        )
    }
}
