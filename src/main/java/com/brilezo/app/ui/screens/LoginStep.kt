/*
 * Draws the sign-in step: an identity and password form, then the action buttons, each in its own
 * column with its own reveal delay. LoginStep only stores the values and callbacks it is built
 * with, and its invoke passes them unchanged to loginStep. The password's shown/hidden flag is the
 * only state kept here; every other value and every action comes from the caller.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brilezo.app.ui.L
import com.brilezo.app.ui.SecondaryButton
import com.brilezo.app.ui.WhiteButton
import com.brilezo.app.ui.reveal

/**
 * Holds one snapshot of the step's inputs, so a change to any value means building a new
 * LoginStep.
 */
class LoginStep(
    val identity: String,
    val onIdentityChange: (String) -> Unit,
    val password: String,
    val onPasswordChange: (String) -> Unit,
    val enabled: Boolean,
    val onToRegister: () -> Unit,
    val onBack: () -> Unit,
    val onSubmit: () -> Unit,
    val onForgotPassword: () -> Unit,
    val onGoogle: () -> Unit,
    val onRiot: () -> Unit,
    val loading: Boolean,
    val error: String,
    val notice: String,
    val formDelayMs: Int,
    val actionsDelayMs: Int,
) {

    @Composable
    operator fun invoke() {
        // Forwards each property to the parameter of the same name.
        loginStep(
            identity = identity,
            onIdentityChange = onIdentityChange,
            password = password,
            onPasswordChange = onPasswordChange,
            enabled = enabled,
            onToRegister = onToRegister,
            onBack = onBack,
            onSubmit = onSubmit,
            onForgotPassword = onForgotPassword,
            onGoogle = onGoogle,
            onRiot = onRiot,
            loading = loading,
            error = error,
            notice = notice,
            formDelayMs = formDelayMs,
            actionsDelayMs = actionsDelayMs,
        )
    }
}

/**
 * The LOGIN step: e-mail or username (identity) and password. onSubmit signs in, onBack goes back
 * to Welcome, onGoogle and onRiot start those sign-ins; the form and the actions reveal after
 * formDelayMs and actionsDelayMs ms.
 */
@Composable
internal fun loginStep(
    identity: String,
    onIdentityChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    enabled: Boolean,
    onToRegister: () -> Unit,
    onBack: () -> Unit,
    onSubmit: () -> Unit,
    onForgotPassword: () -> Unit,
    onGoogle: () -> Unit,
    onRiot: () -> Unit,
    loading: Boolean,
    error: String,
    notice: String,
    formDelayMs: Int,
    actionsDelayMs: Int,
) {
    // Local to this composition, so the password goes back to hidden whenever the step is composed
    // anew.
    var showPassword by remember { mutableStateOf(false) }
    Column(Modifier.reveal(formDelayMs), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AuthTopBar(L.authLoginTitle, L.authLoginSub, onBack)
        AuthMessages(error, notice)
        // While loading, both fields are read-only, so the values can't change during a sign-in.
        AuthTextField(identity, onIdentityChange, L.authIdentity, !loading, KeyboardType.Email)
        // The trailing icon only flips showPassword; hidden = !showPassword masks the text until
        // the icon is tapped.
        AuthTextField(password, onPasswordChange, L.authPassword, !loading, KeyboardType.Password, hidden = !showPassword) {
            IconButton(onClick = { showPassword = !showPassword }) { LoginPasswordToggleIcon(showPassword) }
        }
        AuthLink(L.authForgotLink, onForgotPassword)
    }
    Column(Modifier.reveal(actionsDelayMs), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Sign-in needs both the caller's enabled flag and no running request; the Google and Riot
        // buttons below check only the loading flag.
        WhiteButton(L.authLoginBtn, onSubmit, Modifier.fillMaxWidth(), enabled = enabled && !loading)
        AuthOr()
        SecondaryButton(L.authGoogleBtn, onGoogle, Modifier.fillMaxWidth(), enabled = !loading)
        SecondaryButton(L.authRiotBtn, onRiot, Modifier.fillMaxWidth(), enabled = !loading)
        AuthLink(L.authToRegister, onToRegister)
    }
}
