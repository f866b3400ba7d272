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
 * Captures the screen values and callbacks once; every field is a val, so each call forwards the
 * same snapshot, and changed values need a new instance.
 */
class RegisterStep(
    val onSendOtp: () -> Unit,
    val email: String,
    val onEmailChange: (String) -> Unit,
    val username: String,
    val onUsernameChange: (String) -> Unit,
    val password: String,
    val onPasswordChange: (String) -> Unit,
    val enabled: Boolean,
    val onToLogin: () -> Unit,
    val onRiot: () -> Unit,
    val onBack: () -> Unit,
    val onGoogle: () -> Unit,
    val onDismissNotice: () -> Unit,
    val loading: Boolean,
    val error: String,
    val notice: String,
    val formDelayMs: Int,
    val actionsDelayMs: Int,
    val maxUsernameLength: Int,
) {

    @Composable
    operator fun invoke() {
        // Each argument is named because many share the String or () -> Unit type and could be
        // swapped without a compile error.
        registerStep(
            onSendOtp = onSendOtp,
            email = email,
            onEmailChange = onEmailChange,
            username = username,
            onUsernameChange = onUsernameChange,
            password = password,
            onPasswordChange = onPasswordChange,
            enabled = enabled,
            onToLogin = onToLogin,
            onRiot = onRiot,
            onBack = onBack,
            onGoogle = onGoogle,
            onDismissNotice = onDismissNotice,
            loading = loading,
            error = error,
            notice = notice,
            formDelayMs = formDelayMs,
            actionsDelayMs = actionsDelayMs,
            maxUsernameLength = maxUsernameLength,
        )
    }
}

/**
 * The REGISTER step: e-mail, username and password (left empty, handleVerifyOtp generates one),
 * the send-OTP action and the Google and Riot ways in. notice is such as a Riot account waiting to
 * be linked; the form and the actions reveal after formDelayMs and actionsDelayMs ms.
 */
@Composable
internal fun registerStep(
    onSendOtp: () -> Unit,
    email: String,
    onEmailChange: (String) -> Unit,
    username: String,
    onUsernameChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    enabled: Boolean,
    onToLogin: () -> Unit,
    onRiot: () -> Unit,
    onBack: () -> Unit,
    onGoogle: () -> Unit,
    onDismissNotice: () -> Unit,
    loading: Boolean,
    error: String,
    notice: String,
    formDelayMs: Int,
    actionsDelayMs: Int,
    maxUsernameLength: Int,
) {
    var showPassword by remember { mutableStateOf(false) }
    Column(Modifier.reveal(formDelayMs), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AuthTopBar(L.authRegisterTitle, L.authRegisterSub, onBack)
        AuthMessages(error, notice, onDismissNotice)
        AuthTextField(email, onEmailChange, L.authEmail, !loading, KeyboardType.Email)
        AuthTextField(username, { onUsernameChange(it.take(maxUsernameLength)) }, L.authUsername, !loading)
        AuthTextField(password, onPasswordChange, L.authPassword, !loading, KeyboardType.Password, hidden = !showPassword) {
            IconButton(onClick = { showPassword = !showPassword }) { NewPasswordToggleIcon(showPassword) }
        }
    }
    Column(Modifier.reveal(actionsDelayMs), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        WhiteButton(L.authSendOtpBtn, onSendOtp, Modifier.fillMaxWidth(), enabled = enabled && !loading)
        AuthOr()
        SecondaryButton(L.authGoogleBtn, onGoogle, Modifier.fillMaxWidth(), enabled = !loading)
        SecondaryButton(L.authRiotBtn, onRiot, Modifier.fillMaxWidth(), enabled = !loading)
        AuthLink(L.authToLogin, onToLogin)
    }
}
