/*
 * Runs a five-step sign-in flow inside one composable that owns all form and status state as
 * remembered holders. It passes most holders themselves, not their values, to the step composables
 * and top-level handlers, so a handler can change the step and report through errorMessage,
 * successMessage and isLoading. Each button sets the loading flag and message on the main thread,
 * then launches its handler in the screen's scope. VERIFY_OTP serves both registration and
 * password reset, told apart by isRegistrationOtpFlow, with previousStep deciding where Back
 * returns. The Google launcher and the Riot dialog sit beside the step column and feed the same
 * holders.
 */
package com.brilezo.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L
import com.brilezo.app.ui.RiotSignInDialog
import com.brilezo.app.ui.WhiteButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The sign-in screen: LOGIN, REGISTER, FORGOT_PASSWORD, VERIFY_OTP and NEW_PASSWORD. Every action
 * goes through the handlers beside it (loginFlow, googleLoginFlow, handleRegisterSendOtp,
 * handleVerifyOtp, resendOtp, handleSendOtpRequest, handleResetPasswordSubmit, processRiotLogin).
 * onAuthSuccess gets the session and whether the account was just created; isLoading is the
 * caller's, so a sign-in finished elsewhere (the web sign-in link) ends it too.
 */
@Composable
fun AuthScreen(
    onAuthSuccess: (UserSession, Boolean) -> Unit,
    onBack: () -> Unit,
    isLoading: MutableState<Boolean> = remember { mutableStateOf(false) },
) {
    // The context is read once here; the Google client, loginFlow and the other handlers all take
    // it.
    val context = LocalContext.current
    // The handlers toast and write screen state after their network calls: they resume on the
    // main thread.
    val scope = rememberCoroutineScope { Dispatchers.Main }

    // Plain remember holds every field, so a configuration change that recreates the activity
    // resets the screen to LOGIN with empty fields.
    val currentStep = remember { mutableStateOf(AuthStep.LOGIN) }
    // goTo copies the step being left into previousStep. leaveOtp reads it to choose where Back
    // from VERIFY_OTP goes, and the handlers also receive it.
    val previousStep = remember { mutableStateOf(AuthStep.LOGIN) }
    // Shown under the progress bar only while loading and only when non-empty; login leaves it
    // empty, so just the bar shows.
    val loadingMessage = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val successMessage = remember { mutableStateOf("") }

    val loginEmail = remember { mutableStateOf("") }
    val loginPassword = remember { mutableStateOf("") }
    val regEmail = remember { mutableStateOf("") }
    val regUsername = remember { mutableStateOf("") }
    val regPassword = remember { mutableStateOf("") }
    val forgotIdentity = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }

    // Holds at most six digits, enforced by the VERIFY_OTP field's filter.
    val otpCode = remember { mutableStateOf("") }
    // The e-mail the current code belongs to. LeaveOtpStep hands it back when leaving VERIFY_OTP,
    // and NEW_PASSWORD's resend copies it into forgotIdentity.
    val verifiedEmail = remember { mutableStateOf("") }
    // Chooses which resend path the VERIFY_OTP link runs.
    val isRegistrationOtpFlow = remember { mutableStateOf(false) }
    // otpTimerSeconds counts down while isTimerRunning is true. Once the flag drops, the resend
    // link replaces the countdown text.
    val otpTimerSeconds = remember { mutableIntStateOf(0) }
    val isTimerRunning = remember { mutableStateOf(false) }

    // Holds a Riot sign-in waiting to join a registration. VerifyOtpCode and RiotRedirectHandler
    // both receive it, and dismissing the register notice clears it.
    val riotRegisterTokenUrl = remember { mutableStateOf("") }
    val riotRegisterGameName = remember { mutableStateOf("") }
    val riotRegisterTagLine = remember { mutableStateOf("") }
    // Only opens or closes the Riot dialog; the dialog closes itself again when its redirect
    // arrives.
    val showRiotWebView = remember { mutableStateOf(false) }

    // Counts the OTP's 60 seconds down; resending is offered once it stops.
    LaunchedEffect(isTimerRunning.value) {
        // The effect is keyed on the flag, so setting it true starts this loop. From 60 it ticks
        // once a second and stops at 0, about a minute later. Setting the flag false meanwhile
        // cancels the loop through the key change.
        while (isTimerRunning.value && otpTimerSeconds.intValue > 0) {
            delay(1000)
            otpTimerSeconds.intValue--
        }
        // Clearing the flag changes the key and restarts the effect, but the loop condition is
        // then false and the flag is already false, so nothing more happens. A start with zero
        // seconds ends here at once.
        isTimerRunning.value = false
    }

    // A step change by the user clears the old step's messages; the handlers set their own.
    fun goTo(step: AuthStep) {
        // Both messages are cleared so the new step opens without the old step's text.
        errorMessage.value = ""
        successMessage.value = ""
        previousStep.value = currentStep.value
        currentStep.value = step
    }

    // The client is built once per composition and asks Google for an ID token, the e-mail, the
    // account id and the profile.
    val googleClient = remember {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .requestId()
            .requestProfile()
            .build()
        GoogleSignIn.getClient(context, gso)
    }
    // GoogleSignInResultHandler gets the same holders as the rest of the screen, so a Google
    // result can move the screen and the OTP state as the other handlers do.
    val googleLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        GoogleSignInResultHandler(
            scope, context, isLoading, loadingMessage, verifiedEmail, regUsername, onAuthSuccess, isTimerRunning,
            successMessage, errorMessage, regEmail, regPassword, previousStep, otpTimerSeconds, currentStep, otpCode,
            isRegistrationOtpFlow,
        ),
    )
    // The error is cleared before the Google picker opens; the result comes back through
    // googleLauncher.
    val startGoogle = {
        errorMessage.value = ""
        googleLauncher.launch(googleClient.signInIntent)
    }
    // This only opens the dialog; the work starts when RiotSignInDialog reports its redirect.
    val startRiot = {
        errorMessage.value = ""
        showRiotWebView.value = true
    }

    // Sends the password-reset code for the typed e-mail or username (FORGOT_PASSWORD, and again
    // from VERIFY_OTP).
    val sendResetOtp: () -> Unit = {
        errorMessage.value = ""
        isLoading.value = true
        loadingMessage.value = "Mengirim kode OTP..."
        scope.launch {
            // The handler reads forgotIdentity itself, so a resend from VERIFY_OTP uses whatever
            // was last typed in FORGOT_PASSWORD.
            handleSendOtpRequest(
                forgotIdentity, isLoading, verifiedEmail, isRegistrationOtpFlow, otpCode, otpTimerSeconds,
                isTimerRunning, successMessage, previousStep, currentStep, errorMessage,
            )
        }
    }

    // Back from the OTP step returns to the step that sent the code, its e-mail put back.
    val leaveOtp = LeaveOtpStep(isLoading, loadingMessage, verifiedEmail, regUsername, isTimerRunning) { email, username ->
        if (previousStep.value == AuthStep.REGISTER) {
            // Only a registration gets its fields back; for other steps, the returned e-mail and
            // username are ignored.
            regEmail.value = email
            regUsername.value = username
        }
        // goTo also sets previousStep to VERIFY_OTP, so a further Back from the restored step
        // follows back's own rules.
        goTo(previousStep.value)
    }
    // LOGIN leaves the screen through onBack, and VERIFY_OTP goes through leaveOtp. Every other
    // step, NEW_PASSWORD included, returns to LOGIN.
    val back: () -> Unit = {
        when (currentStep.value) {
            AuthStep.LOGIN -> onBack()
            AuthStep.VERIFY_OTP -> leaveOtp()
            else -> goTo(AuthStep.LOGIN)
        }
    }
    // While a request runs, this handler is off, so system Back cannot change the step under a
    // running handler.
    BackHandler(enabled = !isLoading.value) { back() }

    // The IME padding lifts the form above the keyboard, and the bar paddings keep it clear of the
    // status and navigation bars.
    Column(
        Modifier
            .fillMaxSize()
            .background(C.ink)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
    ) {
        // The progress bar sits outside the scrolling column, so it stays at the top while the
        // form scrolls.
        if (isLoading.value) {
            LinearProgressIndicator(Modifier.fillMaxWidth(), color = C.paper, trackColor = Color(0xFF1F1F1F))
            if (loadingMessage.value.isNotEmpty()) {
                Text(loadingMessage.value, color = C.muted, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 24.dp, vertical = 6.dp))
            }
        }
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Read once per composition and handed to every step to disable its inputs and
            // buttons.
            val loading = isLoading.value
            when (currentStep.value) {
                // Sign-in needs a non-blank identity and a non-empty password, so a password of
                // only spaces still enables it. The trailing () runs what LoginStep returns in
                // this composition, and the same holds for RegisterStep and NewPasswordStep below.
                AuthStep.LOGIN -> LoginStep(
                    identity = loginEmail.value,
                    onIdentityChange = { loginEmail.value = it },
                    password = loginPassword.value,
                    onPasswordChange = { loginPassword.value = it },
                    enabled = loginEmail.value.isNotBlank() && loginPassword.value.isNotEmpty(),
                    onToRegister = { goTo(AuthStep.REGISTER) },
                    onBack = back,
                    onSubmit = {
                        errorMessage.value = ""
                        successMessage.value = ""
                        isLoading.value = true
                        loadingMessage.value = ""
                        scope.launch { loginFlow(loginEmail, loginPassword, isLoading, context, onAuthSuccess, errorMessage) }
                    },
                    onForgotPassword = {
                        forgotIdentity.value = loginEmail.value.trim()
                        goTo(AuthStep.FORGOT_PASSWORD)
                    },
                    onGoogle = startGoogle,
                    onRiot = startRiot,
                    loading = loading,
                    error = errorMessage.value,
                    notice = successMessage.value,
                    formDelayMs = 0,
                    actionsDelayMs = 150,
                )()

                // Sending the code needs only the e-mail and username; the password goes to
                // VerifyOtpCode with the other registration holders. RegisterStep is given 20 as
                // its username length limit.
                AuthStep.REGISTER -> RegisterStep(
                    onSendOtp = {
                        errorMessage.value = ""
                        isLoading.value = true
                        loadingMessage.value = "Mengirim kode OTP pendaftaran..."
                        scope.launch {
                            // The handler receives the registration fields together with the OTP
                            // and step holders that VERIFY_OTP reads.
                            handleRegisterSendOtp(
                                regEmail, regUsername, isLoading, verifiedEmail, isRegistrationOtpFlow, otpCode,
                                otpTimerSeconds, isTimerRunning, successMessage, previousStep, currentStep, errorMessage,
                            )
                        }
                    },
                    email = regEmail.value,
                    onEmailChange = { regEmail.value = it },
                    username = regUsername.value,
                    onUsernameChange = { regUsername.value = it },
                    password = regPassword.value,
                    onPasswordChange = { regPassword.value = it },
                    enabled = regEmail.value.isNotBlank() && regUsername.value.isNotBlank(),
                    onToLogin = { goTo(AuthStep.LOGIN) },
                    onRiot = startRiot,
                    onBack = back,
                    onGoogle = startGoogle,
                    onDismissNotice = {
                        // Dismissing the notice of a Riot account waiting for registration drops
                        // that account: the registration goes ahead without it.
                        riotRegisterTokenUrl.value = ""
                        successMessage.value = ""
                        errorMessage.value = ""
                    },
                    loading = loading,
                    error = errorMessage.value,
                    notice = successMessage.value,
                    formDelayMs = 0,
                    actionsDelayMs = 150,
                    maxUsernameLength = 20,
                )()

                // This step and VERIFY_OTP are laid out inline from the shared Auth pieces rather
                // than from a step composable.
                AuthStep.FORGOT_PASSWORD -> {
                    AuthTopBar(L.authForgotTitle, L.authForgotSub, back)
                    AuthMessages(errorMessage.value, successMessage.value)
                    // The e-mail keyboard is only a hint; the field also takes a username.
                    AuthTextField(forgotIdentity.value, { forgotIdentity.value = it }, L.authIdentity, !loading, KeyboardType.Email)
                    // Disabled for a blank identity and while a request runs, so one tap sends one
                    // request.
                    WhiteButton(
                        L.authSendOtpBtn,
                        sendResetOtp,
                        Modifier.fillMaxWidth(),
                        enabled = forgotIdentity.value.isNotBlank() && !loading,
                    )
                    // Leaving by this link keeps loginEmail as it was, and the typed identity
                    // stays in forgotIdentity for a later return.
                    AuthLink(L.authToLogin) { goTo(AuthStep.LOGIN) }
                }

                AuthStep.VERIFY_OTP -> {
                    AuthTopBar(L.authVerifyTitle, L.authVerifySub, back)
                    AuthMessages(errorMessage.value, successMessage.value)
                    // Anything but digits is dropped and the rest is cut to six, so pasting "12
                    // 34-567" leaves "123456".
                    AuthTextField(otpCode.value, { v -> otpCode.value = v.filter { it.isDigit() }.take(6) }, L.authOtpCode, !loading, KeyboardType.NumberPassword)
                    // VerifyOtpCode builds the click handler from the holders; the button is
                    // enabled only at exactly six digits.
                    WhiteButton(
                        L.authVerifyBtn,
                        VerifyOtpCode(
                            scope, isLoading, loadingMessage, verifiedEmail, regUsername, isRegistrationOtpFlow, successMessage,
                            errorMessage, riotRegisterTokenUrl, regPassword, context, onAuthSuccess, previousStep, currentStep, otpCode,
                        ),
                        Modifier.fillMaxWidth(),
                        enabled = otpCode.value.length == 6 && !loading,
                    )
                    // Shows a countdown such as "Send again in 42s" until the timer stops.
                    if (isTimerRunning.value) {
                        Text("${L.authResendIn} ${otpTimerSeconds.intValue}s", color = C.muted, fontSize = 13.sp)
                    } else {
                        // A registration code is sent again as such; a reset code is asked for anew.
                        AuthLink(
                            L.authResendBtn,
                            if (isRegistrationOtpFlow.value) {
                                // ResendRegistrationOtp receives the timer holders along with the
                                // message holders.
                                ResendRegistrationOtp(
                                    scope, isLoading, loadingMessage, verifiedEmail, regUsername, isTimerRunning,
                                    successMessage, errorMessage, otpTimerSeconds,
                                )
                            } else {
                                sendResetOtp
                            },
                        )
                    }
                }

                // The message line shows the error when there is one and the success notice
                // otherwise, with showAsError choosing the error styling.
                AuthStep.NEW_PASSWORD -> NewPasswordStep(
                    onBack = back,
                    newPassword = newPassword.value,
                    onNewPasswordChange = { newPassword.value = it },
                    confirmPassword = confirmPassword.value,
                    onConfirmPasswordChange = { confirmPassword.value = it },
                    enabled = newPassword.value.isNotEmpty() && confirmPassword.value.isNotEmpty(),
                    onSave = {
                        if (newPassword.value != confirmPassword.value) {
                            // A mismatch is caught here before any request, and the fields keep
                            // their text for correction.
                            errorMessage.value = L.authPasswordMismatch
                        } else {
                            errorMessage.value = ""
                            isLoading.value = true
                            loadingMessage.value = "Menyimpan password baru..."
                            scope.launch {
                                // newPassword is passed as a String taken at launch time; the
                                // other arguments are holders the handler can write.
                                handleResetPasswordSubmit(
                                    newPassword.value, verifiedEmail, otpCode, isLoading, context, previousStep, currentStep,
                                    loginEmail, loginPassword, successMessage, errorMessage,
                                )
                                // These lines run only after the handler returns, whatever its
                                // outcome, so both fields are empty when the form is next shown.
                                newPassword.value = ""
                                confirmPassword.value = ""
                            }
                        }
                    },
                    loading = loading,
                    onToLogin = { goTo(AuthStep.LOGIN) },
                    onResendCode = {
                        forgotIdentity.value = verifiedEmail.value
                        goTo(AuthStep.FORGOT_PASSWORD)
                    },
                    showAsError = errorMessage.value.isNotEmpty(),
                    message = errorMessage.value.ifEmpty { successMessage.value },
                    formDelayMs = 0,
                    actionsDelayMs = 150,
                )()
            }
        }
    }

    // Riot's own sign-in page; its redirect carries the tokens to processRiotLogin.
    if (showRiotWebView.value) {
        // Built anew on each recomposition while the dialog shows; it also receives the three
        // riotRegister holders.
        val onRedirect = RiotRedirectHandler(
            scope, isLoading, loadingMessage, regUsername, context, onAuthSuccess, previousStep, successMessage,
            errorMessage, riotRegisterTokenUrl, riotRegisterGameName, riotRegisterTagLine, currentStep,
        )
        // Closing by the dialog's own button or by Back only hides it.
        RiotSignInDialog(L.authRiotBtn, { showRiotWebView.value = false }) { url ->
            showRiotWebView.value = false
            // The dialog is hidden first, which removes the WebView, and the redirect URL is then
            // handed to the handler RiotRedirectHandler returned.
            onRedirect(url)
        }
    }
}

/** Back arrow, the step's title and a line under it. */
@Composable
internal fun AuthTopBar(title: String, subtitle: String, onBack: () -> Unit) {
    // Both inline steps pass back here, so the arrow and system Back take the same path.
    Column {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = L.authBack, tint = C.paper)
        }
        Spacer(Modifier.height(8.dp))
        Text(title, color = C.paper, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(subtitle, color = C.muted, fontSize = 14.sp)
    }
}

/** One labelled input of the sign-in steps; [hidden] masks a password. */
@Composable
internal fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    enabled: Boolean,
    keyboardType: KeyboardType = KeyboardType.Text,
    hidden: Boolean = false,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // The field keeps to one line with the given keyboard type, and applies
    // PasswordVisualTransformation only when hidden is set; a disabled field shows its text in
    // grey.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        enabled = enabled,
        singleLine = true,
        visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        trailingIcon = trailingIcon,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = C.paper,
            unfocusedTextColor = C.paper,
            disabledTextColor = C.muted,
            focusedBorderColor = C.paper,
            unfocusedBorderColor = Color(0xFF333333),
            focusedLabelColor = C.paper,
            unfocusedLabelColor = C.muted,
            cursorColor = C.paper,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** The step's error (red) and notice (green); [onDismiss], when given, adds a close button to the notice. */
@Composable
internal fun AuthMessages(error: String, notice: String, onDismiss: (() -> Unit)? = null) {
    // The error is listed before the notice, so when both are set the red line comes first; an
    // empty one is skipped.
    for ((text, color) in listOf(error to C.red, notice to C.green)) {
        if (text.isEmpty()) continue
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text, color = color, fontSize = 13.sp, modifier = Modifier.weight(1f))
            // The close button is added only when onDismiss is passed, and only beside the notice.
            if (onDismiss != null && text == notice) {
                IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = L.authClose, tint = C.muted) }
            }
        }
    }
}

/** A text action under a form. */
@Composable
internal fun AuthLink(text: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area counts as part of the tap target.
    Text(
        text,
        color = C.paper,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
    )
}

/** The "or" rule between the form's own action and the Google and Riot ones. */
@Composable
internal fun AuthOr() {
    // Both dividers take weight 1f, splitting the width left beside the word evenly.
    Row(verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(Modifier.weight(1f), color = Color(0xFF1F1F1F))
        Text(L.authOr, color = C.muted, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 12.dp))
        HorizontalDivider(Modifier.weight(1f), color = Color(0xFF1F1F1F))
    }
}
