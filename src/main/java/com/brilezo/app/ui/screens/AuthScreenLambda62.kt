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
 * A composable step body. Values are fixed at construction, so it must
 * be rebuilt when the text or the flags change.
 */
class AuthScreenLambda62(
    val onBack: () -> Unit,
    val title: String,
    val onTitleChange: (String) -> Unit,
    val hint: String,
    val onHintChange: (String) -> Unit,
    val enabled: Boolean,
    val onNext: () -> Unit,
    val loading: Boolean,
    val onCancel: () -> Unit,
    val onRetry: () -> Unit,
    val visible: Boolean,
    val message: String,
    val startIndex: Int,
    val endIndex: Int,
) {

    @Composable
    operator fun invoke() {
        authScreenLambda62(
            onBack = onBack,
            title = title,
            onTitleChange = onTitleChange,
            hint = hint,
            onHintChange = onHintChange,
            enabled = enabled,
            onNext = onNext,
            loading = loading,
            onCancel = onCancel,
            onRetry = onRetry,
            visible = visible,
            message = message,
            startIndex = startIndex,
            endIndex = endIndex,
        )
    }
}

/**
 * The NEW_PASSWORD step: the new password (title) and its confirmation (hint). onNext saves it,
 * onRetry asks for a new code, onCancel and onBack leave. message is an error when visible is set,
 * else a notice; the form and the actions reveal after startIndex and endIndex ms.
 */
@Composable
internal fun authScreenLambda62(
    onBack: () -> Unit,
    title: String,
    onTitleChange: (String) -> Unit,
    hint: String,
    onHintChange: (String) -> Unit,
    enabled: Boolean,
    onNext: () -> Unit,
    loading: Boolean,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
    visible: Boolean,
    message: String,
    startIndex: Int,
    endIndex: Int,
) {
    val showNewPassword = remember { mutableStateOf(false) }
    val showConfirmPassword = remember { mutableStateOf(false) }
    Column(Modifier.reveal(startIndex), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AuthTopBar(L.authNewPasswordTitle, L.authNewPasswordSub, onBack)
        AuthMessages(if (visible) message else "", if (visible) "" else message)
        AuthTextField(title, onTitleChange, L.authNewPassword, !loading, KeyboardType.Password, hidden = !showNewPassword.value) {
            VisibilityToggleButton(showNewPassword)
        }
        AuthTextField(hint, onHintChange, L.authConfirmPassword, !loading, KeyboardType.Password, hidden = !showConfirmPassword.value) {
            ConfirmPasswordVisibilityButton(showConfirmPassword)
        }
    }
    Column(Modifier.reveal(endIndex), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        WhiteButton(L.authSavePasswordBtn, onNext, Modifier.fillMaxWidth(), enabled = enabled && !loading)
        AuthLink(L.authResendBtn, onRetry)
        AuthLink(L.authToLogin, onCancel)
    }
}
