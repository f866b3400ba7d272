/*
 * Completes a Riot Games sign-in once a token URL is available. It sends the URL to the backend
 * and signs the user in on success. If the Riot account has no app account yet, it fills the
 * registration state and moves the auth flow from LOGIN to REGISTER. All screen state arrives as
 * MutableState holders that this function writes into, so the caller's UI recomposes from them.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.RiotNotRegisteredException
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi

suspend fun processRiotLogin(
    tokenUrl: String,
    isLoading: MutableState<Boolean>,
    context: Context,
    onAuthSuccess: (UserSession, Boolean) -> Unit,
    riotRegisterTokenUrl: MutableState<String>,
    riotRegisterGameName: MutableState<String>,
    riotRegisterTagLine: MutableState<String>,
    regUsername: MutableState<String>,
    errorMessage: MutableState<String>,
    successMessage: MutableState<String>,
    previousStep: MutableState<AuthStep>,
    currentStep: MutableState<AuthStep>
) {
    val result = BrilezoApi.riotLogin(tokenUrl)
    // Cleared as soon as the call returns and before branching, so loading stops on success and on
    // every failure.
    isLoading.value = false
    if (result.isSuccess) {
        val session = result.getOrThrow()
        Toast.makeText(
            context,
            "Berhasil masuk dengan Riot Games: ${session.riotGameName}#${session.riotTagLine}!",
            Toast.LENGTH_LONG
        ).show()
        // The false flag marks a plain sign-in; the OTP registration path passes true.
        onAuthSuccess(session, false)
    }
    result.exceptionOrNull()?.let { error ->
        if (error is RiotNotRegisteredException) {
            riotRegisterTokenUrl.value = error.tokenUrl
            riotRegisterGameName.value = error.riotGameName
            riotRegisterTagLine.value = error.riotTagLine
            if (regUsername.value.length == 0) {
                // Only fills an empty username, so a name the user already typed is kept; e.g.
                // game name "Big Cat" becomes "bigcat".
                regUsername.value = error.riotGameName.lowercase().replace(" ", "")
            }
            errorMessage.value = ""
            successMessage.value = "Akun Riot (${error.riotGameName}#${error.riotTagLine}) " +
                    "siap dihubungkan. Silakan masukkan email aktif Anda untuk mendaftar akun BrileZo."
            previousStep.value = AuthStep.LOGIN
            currentStep.value = AuthStep.REGISTER
            Toast.makeText(context, "Silakan masukkan email aktif Anda untuk mendaftar.", Toast.LENGTH_LONG).show()
        } else {
            errorMessage.value = error.message ?: "Gagal login dengan akun Riot Games."
            Toast.makeText(context, errorMessage.value, Toast.LENGTH_LONG).show()
        }
    }
}
