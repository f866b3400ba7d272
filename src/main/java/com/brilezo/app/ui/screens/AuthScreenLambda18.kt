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
 * Holds one fixed set of values and callbacks. Changed text or flags require building a new
 * instance, since nothing here can be reassigned.
 */
class AuthScreenLambda18(
    val title: String,
    val onTitleChange: (String) -> Unit,
    val hint: String,
    val onHintChange: (String) -> Unit,
    val enabled: Boolean,
    val onNext: () -> Unit,
    val onPrevious: () -> Unit,
    val onSubmit: () -> Unit,
    val onCancel: () -> Unit,
    val onRetry: () -> Unit,
    val onDismiss: () -> Unit,
    val loading: Boolean,
    val message: String,
    val detail: String,
    val startIndex: Int,
    val endIndex: Int,
) {

    @Composable
    operator fun invoke() {
        // Named arguments keep each label paired with its own change callback, because positional
        // passing of same-typed parameters could swap them silently.
        authScreenLambda18(
            title = title,
            onTitleChange = onTitleChange,
            hint = hint,
            onHintChange = onHintChange,
            enabled = enabled,
            onNext = onNext,
            onPrevious = onPrevious,
            onSubmit = onSubmit,
            onCancel = onCancel,
            onRetry = onRetry,
            onDismiss = onDismiss,
            loading = loading,
            message = message,
            detail = detail,
            startIndex = startIndex,
            endIndex = endIndex,
        )
    }
}

/**
 * The LOGIN step: e-mail or username (title) and password (hint). onSubmit signs in, onNext opens
 * REGISTER, onCancel FORGOT_PASSWORD, onPrevious goes back to Welcome, onRetry starts Google and
 * onDismiss Riot sign-in. message is the error, detail the notice; the form and the actions reveal
 * after startIndex and endIndex ms.
 */
@Composable
internal fun authScreenLambda18(
    title: String,
    onTitleChange: (String) -> Unit,
    hint: String,
    onHintChange: (String) -> Unit,
    enabled: Boolean,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    loading: Boolean,
    message: String,
    detail: String,
    startIndex: Int,
    endIndex: Int,
) {
    var showPassword by remember { mutableStateOf(false) }
    Column(Modifier.reveal(startIndex), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AuthTopBar(L.authLoginTitle, L.authLoginSub, onPrevious)
        AuthMessages(message, detail)
        AuthTextField(title, onTitleChange, L.authIdentity, !loading, KeyboardType.Email)
        AuthTextField(hint, onHintChange, L.authPassword, !loading, KeyboardType.Password, hidden = !showPassword) {
            IconButton(onClick = { showPassword = !showPassword }) { LoginPasswordToggleIcon(showPassword) }
        }
        AuthLink(L.authForgotLink, onCancel)
    }
    Column(Modifier.reveal(endIndex), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        WhiteButton(L.authLoginBtn, onSubmit, Modifier.fillMaxWidth(), enabled = enabled && !loading)
        AuthOr()
        SecondaryButton(L.authGoogleBtn, onRetry, Modifier.fillMaxWidth(), enabled = !loading)
        SecondaryButton(L.authRiotBtn, onDismiss, Modifier.fillMaxWidth(), enabled = !loading)
        AuthLink(L.authToRegister, onNext)
    }
}
