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
class AuthScreenLambda12(
    val onAction: () -> Unit,
    val firstLabel: String,
    val onFirstChange: (String) -> Unit,
    val secondLabel: String,
    val onSecondChange: (String) -> Unit,
    val thirdLabel: String,
    val onThirdChange: (String) -> Unit,
    val enabled: Boolean,
    val onCancel: () -> Unit,
    val onRetry: () -> Unit,
    val onBack: () -> Unit,
    val onSkip: () -> Unit,
    val onDismiss: () -> Unit,
    val loading: Boolean,
    val title: String,
    val subtitle: String,
    val startIndex: Int,
    val endIndex: Int,
    val maxCount: Int,
) {

    @Composable
    operator fun invoke() {
        // Each argument is named because many share the String or () -> Unit type and could be
        // swapped without a compile error.
        authScreenLambda12(
            onAction = onAction,
            firstLabel = firstLabel,
            onFirstChange = onFirstChange,
            secondLabel = secondLabel,
            onSecondChange = onSecondChange,
            thirdLabel = thirdLabel,
            onThirdChange = onThirdChange,
            enabled = enabled,
            onCancel = onCancel,
            onRetry = onRetry,
            onBack = onBack,
            onSkip = onSkip,
            onDismiss = onDismiss,
            loading = loading,
            title = title,
            subtitle = subtitle,
            startIndex = startIndex,
            endIndex = endIndex,
            maxCount = maxCount,
        )
    }
}

/**
 * The REGISTER step: e-mail, username and password (left empty, handleVerifyOtp generates one),
 * the send-OTP action and the Google and Riot ways in. title is the error, subtitle the notice
 * (such as a Riot account waiting to be linked), maxCount the longest username; the form and the
 * actions reveal after startIndex and endIndex ms.
 */
@Composable
internal fun authScreenLambda12(
    onAction: () -> Unit,
    firstLabel: String,
    onFirstChange: (String) -> Unit,
    secondLabel: String,
    onSecondChange: (String) -> Unit,
    thirdLabel: String,
    onThirdChange: (String) -> Unit,
    enabled: Boolean,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    onSkip: () -> Unit,
    onDismiss: () -> Unit,
    loading: Boolean,
    title: String,
    subtitle: String,
    startIndex: Int,
    endIndex: Int,
    maxCount: Int,
) {
    var showPassword by remember { mutableStateOf(false) }
    Column(Modifier.reveal(startIndex), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AuthTopBar(L.authRegisterTitle, L.authRegisterSub, onBack)
        AuthMessages(title, subtitle, onDismiss)
        AuthTextField(firstLabel, onFirstChange, L.authEmail, !loading, KeyboardType.Email)
        AuthTextField(secondLabel, { onSecondChange(it.take(maxCount)) }, L.authUsername, !loading)
        AuthTextField(thirdLabel, onThirdChange, L.authPassword, !loading, KeyboardType.Password, hidden = !showPassword) {
            IconButton(onClick = { showPassword = !showPassword }) { NewPasswordToggleIcon(showPassword) }
        }
    }
    Column(Modifier.reveal(endIndex), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        WhiteButton(L.authSendOtpBtn, onAction, Modifier.fillMaxWidth(), enabled = enabled && !loading)
        AuthOr()
        SecondaryButton(L.authGoogleBtn, onSkip, Modifier.fillMaxWidth(), enabled = !loading)
        SecondaryButton(L.authRiotBtn, onRetry, Modifier.fillMaxWidth(), enabled = !loading)
        AuthLink(L.authToLogin, onCancel)
    }
}
