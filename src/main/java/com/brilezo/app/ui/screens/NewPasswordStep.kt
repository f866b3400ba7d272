/*
 * Lays out the step for choosing a new password: a form column and an actions column, each faded
 * in by reveal after its own delay. The class captures every value and callback and forwards them
 * unchanged to newPasswordStep. The only state the step keeps itself is one visibility flag per
 * password field.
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
 * A composable step body. Values are fixed at construction, so it must
 * be rebuilt when the text or the flags change.
 */
class NewPasswordStep(
    val onBack: () -> Unit,
    val newPassword: String,
    val onNewPasswordChange: (String) -> Unit,
    val confirmPassword: String,
    val onConfirmPasswordChange: (String) -> Unit,
    val enabled: Boolean,
    val onSave: () -> Unit,
    val loading: Boolean,
    val onToLogin: () -> Unit,
    val onResendCode: () -> Unit,
    val showAsError: Boolean,
    val message: String,
    val formDelayMs: Int,
    val actionsDelayMs: Int,
) {

    /**
     * As an operator, invoke lets a held instance be drawn by calling it like a function, for
     * example step().
     */
    @Composable
    operator fun invoke() {
        // Arguments are named because many share the String or () -> Unit type and would still
        // compile if swapped.
        newPasswordStep(
            onBack = onBack,
            newPassword = newPassword,
            onNewPasswordChange = onNewPasswordChange,
            confirmPassword = confirmPassword,
            onConfirmPasswordChange = onConfirmPasswordChange,
            enabled = enabled,
            onSave = onSave,
            loading = loading,
            onToLogin = onToLogin,
            onResendCode = onResendCode,
            showAsError = showAsError,
            message = message,
            formDelayMs = formDelayMs,
            actionsDelayMs = actionsDelayMs,
        )
    }
}

/**
 * The NEW_PASSWORD step: the new password and its confirmation. onSave saves it, onResendCode asks
 * for a new code, onToLogin and onBack leave. message is an error when showAsError is set, else a
 * notice; the form and the actions reveal after formDelayMs and actionsDelayMs ms.
 */
@Composable
internal fun newPasswordStep(
    onBack: () -> Unit,
    newPassword: String,
    onNewPasswordChange: (String) -> Unit,
    confirmPassword: String,
    onConfirmPasswordChange: (String) -> Unit,
    enabled: Boolean,
    onSave: () -> Unit,
    loading: Boolean,
    onToLogin: () -> Unit,
    onResendCode: () -> Unit,
    showAsError: Boolean,
    message: String,
    formDelayMs: Int,
    actionsDelayMs: Int,
) {
    // Each field has its own remembered flag, so revealing one password leaves the other masked;
    // both start as false, that is, hidden.
    val showNewPassword = remember { mutableStateOf(false) }
    val showConfirmPassword = remember { mutableStateOf(false) }
    // The two columns are emitted side by side into the caller's layout; with formDelayMs 200 and
    // actionsDelayMs 400, the form reveals before the buttons.
    Column(Modifier.reveal(formDelayMs), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AuthTopBar(L.authNewPasswordTitle, L.authNewPasswordSub, onBack)
        // message fills only one slot: with showAsError true it goes to the error position and the
        // notice gets an empty string, and with false the other way round.
        AuthMessages(if (showAsError) message else "", if (showAsError) "" else message)
        // Fields are disabled while loading, and hidden is the inverse of the flag, so the text is
        // masked until the toggle is used.
        AuthTextField(newPassword, onNewPasswordChange, L.authNewPassword, !loading, KeyboardType.Password, hidden = !showNewPassword.value) {
            // It gets the holder rather than its Boolean, so the button can change the flag.
            VisibilityToggleButton(showNewPassword)
        }
        AuthTextField(confirmPassword, onConfirmPasswordChange, L.authConfirmPassword, !loading, KeyboardType.Password, hidden = !showConfirmPassword.value) {
            // The confirm field has its own toggle composable and its own flag.
            ConfirmPasswordVisibilityButton(showConfirmPassword)
        }
    }
    Column(Modifier.reveal(actionsDelayMs), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Save needs both the caller's enabled and no loading: enabled true with loading true
        // still disables it. This step does not compare the two passwords itself.
        WhiteButton(L.authSavePasswordBtn, onSave, Modifier.fillMaxWidth(), enabled = enabled && !loading)
        AuthLink(L.authResendBtn, onResendCode)
        AuthLink(L.authToLogin, onToLogin)
    }
}
