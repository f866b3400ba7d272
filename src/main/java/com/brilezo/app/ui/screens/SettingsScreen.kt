/*
 * Renders the settings screen: a fixed header with a back button above a scrolling column of
 * panels for language, Google link, Riot link, app version, password, logout and account deletion,
 * followed by the dialogs those panels open. SettingsScreen owns all of the state as remembered
 * Compose state. Each panel or dialog part gets current values plus change callbacks, and parts
 * that take MutableState holders get them through hoisted(), which forwards every write back to
 * the screen. Most panels just set a flag, and the screen composes the matching dialog while that
 * flag, or updateInfo, is set. checkForUpdate and the Google link raise a busy flag before their
 * coroutine runs.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.brilezo.app.data.AppVersionHelper
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L
import com.brilezo.app.ui.Panel
import com.brilezo.app.ui.SectionLabel
import com.brilezo.app.ui.DangerButton
import com.brilezo.app.ui.SecondaryButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Screen: Settings — bahasa, Google, Riot, versi aplikasi, keamanan, logout, hapus akun.
@Composable
fun SettingsScreen(
    user: UserSession,
    onBack: () -> Unit,
    onLogout: () -> Unit,
    onUserUpdated: (UserSession) -> Unit,
) {
    val context = LocalContext.current
    // The scope is tied to this composable, so coroutines it starts, such as the update check and
    // the Google link, are cancelled when the screen leaves composition. Both scope and context
    // are handed to almost every section and dialog part below.
    val scope = rememberCoroutineScope()
    // One SessionManager is kept per screen instance. It supplies the starting language, stores
    // language changes, and is passed to the Riot loader, the unlink button and linkGoogleAccount.
    val sessions = remember { SessionManager(context) }

    // ── Bahasa ──
    var language by remember { mutableStateOf(sessions.getLanguage()) }
    // language above is read from SessionManager once. After that only languageOptions changes it,
    // which keeps the row label, the dialog title and the radio selection in step.
    var showLanguageDialog by remember { mutableStateOf(false) }

    // ── Google Sign-In ──
    val googleBusyState = remember { mutableStateOf(false) }
    // googleBusyState is kept as a holder, not only as a delegate, because linkGoogleAccount runs
    // outside composition and must clear the same flag that googleBusy reads.
    var googleBusy by googleBusyState
    // The client is built once per composition, so the options are not rebuilt on every
    // recomposition. The ID token, email, id and profile requested here are the values passed to
    // linkGoogleAccount.
    val googleClient = remember {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .requestId()
            .requestProfile()
            .build()
        GoogleSignIn.getClient(context, gso)
    }
    // StartActivityForResult returns the raw ActivityResult, so the sign-in Task is rebuilt from
    // its Intent data inside this callback.
    val googleLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        // The picker has answered: the link button is free again unless a link starts below.
        googleBusy = false
        // The Task is already finished when the picker returns, so its result or failure is read
        // synchronously just below.
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        try {
            // getResult throws ApiException when the picker is cancelled or sign-in fails. A
            // cancel only says so; any other exception goes on to the browser flow.
            val account = task.getResult(ApiException::class.java)
            // Link langsung ke backend dengan semua parameter token
            account?.let {
                // Missing fields become empty strings, so linkGoogleAccount always receives
                // non-null values. An account without an ID token sends an empty idToken.
                val email = it.email.orEmpty()
                val name = it.displayName.orEmpty()
                val googleId = it.id.orEmpty()
                val photoUrl = it.photoUrl?.toString().orEmpty()
                val idToken = it.idToken.orEmpty()
                // This is set before the launch so the section shows busy while the backend
                // request runs. If account is null nothing is launched, and busy stays false from
                // the first line of the callback.
                googleBusy = true
                // Errors from the request run later inside the coroutine, so they never reach the
                // surrounding try/catch. linkGoogleAccount resets googleBusy itself.
                scope.launch {
                    linkGoogleAccount(user, email, name, googleId, photoUrl, idToken, googleBusyState, sessions, onUserUpdated, context)
                }
            }
        } catch (e: Exception) {
            // Only the SIGN_IN_CANCELLED status ends here with a toast. An ApiException with any
            // other code, or any other exception, falls through to the browser sign-in below.
            if ((e as? ApiException)?.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                Toast.makeText(context, "Batal memilih akun Google.", Toast.LENGTH_SHORT).show()
                return@rememberLauncherForActivityResult
            }
            // Fallback: buka Google OAuth di Custom Tabs
            try {
                // Custom Tabs opens the web login in a browser tab with the page title shown. If
                // launching throws, the inner catch shows the same toast as a cancel.
                val customTabs = CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build()
                customTabs.launchUrl(context, Uri.parse("https://app.example/auth/google?from=app"))
            } catch (_: Exception) {
                Toast.makeText(context, "Batal memilih akun Google.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ── Riot Link ──
    val showRiotDialogState = remember { mutableStateOf(false) }
    // This uses the same holder pattern as Google sign-in: the Riot dialog's onDismissRequest and
    // the loader inside it both read and clear showRiotDialogState.
    var showRiotDialog by showRiotDialogState
    // WebView and its load progress live here rather than inside the dialog content, so the same
    // WebView instance survives recomposition of the dialog. The progress starts at 0.
    val riotWebViewState = remember { mutableStateOf<WebView?>(null) }
    val riotWebViewProgressState = remember { mutableIntStateOf(0) }
    // riotLinkBusyState drives the modal spinner dialog further down. It is a holder so the loader
    // can set and clear it from outside this function.
    val riotLinkBusyState = remember { mutableStateOf(false) }
    var riotLinkBusy by riotLinkBusyState
    // The same error holder goes to the Riot panel and to the loader, so a value one of them
    // writes is what the other reads.
    val riotLinkErrorState = remember { mutableStateOf<String?>(null) }

    // Riot unlink
    var showUnlinkConfirm by remember { mutableStateOf(false) }
    // While unlinkBusy is true the unlink dialog ignores outside taps and back presses. The
    // confirm button gets the same flag.
    var unlinkBusy by remember { mutableStateOf(false) }

    // ── Change Password ──
    var currentPassword by rememberSaveable { mutableStateOf("") }
    // The password fields and show/hide toggles use rememberSaveable, so typed text survives
    // configuration changes and recreation. Busy and error use plain remember and start over.
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    var showCurrentPassword by rememberSaveable { mutableStateOf(false) }
    var showNewPassword by rememberSaveable { mutableStateOf(false) }
    var showConfirmPassword by rememberSaveable { mutableStateOf(false) }
    var passwordBusy by remember { mutableStateOf(false) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    // forgotPasswordMode and passwordCode are saveable too, so a user halfway through the code
    // flow is still in it after rotation.
    var forgotPasswordMode by rememberSaveable { mutableStateOf(false) }
    var passwordCode by rememberSaveable { mutableStateOf("") }
    var passwordCodeBusy by remember { mutableStateOf(false) }

    // ── App version ──
    val appVersionName = remember { AppVersionHelper.getVersionName(context) }
    // Name and code are read once per screen and shown in both the app panel and the version
    // dialog. versionCode is also the only value checkForUpdate sends.
    val appVersionCode = remember { AppVersionHelper.getVersionCode(context) }

    // App update
    var updateBusy by remember { mutableStateOf(false) }
    // A non-null updateInfo alone shows the update dialog. Setting it back to null hides it.
    var updateInfo by remember { mutableStateOf<BrilezoApi.AppUpdateInfo?>(null) }
    var showVersionDialog by remember { mutableStateOf(false) }

    // ── Logout / delete ──
    var showLogoutConfirm by remember { mutableStateOf(false) }
    // Each confirm flag controls exactly one AlertDialog at the bottom of this function.
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // The delete password and OTP are saveable like the password form. The OTP request flag,
    // busy, error and deleteRequested reset on recreation.
    var deletePassword by rememberSaveable { mutableStateOf("") }
    var deleteOtp by rememberSaveable { mutableStateOf("") }
    var sendingDeleteOtp by remember { mutableStateOf(false) }
    var deleteRequested by remember { mutableStateOf(false) }
    var deleteBusy by remember { mutableStateOf(false) }
    var deleteError by remember { mutableStateOf<String?>(null) }

    // The outer Column keeps the header Row pinned at the top, while only the inner Column
    // scrolls.
    Column(
        Modifier
            .fillMaxSize()
            .background(C.Ink)
            .statusBarsPadding(),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The back button only calls onBack. Nothing on this screen is saved or cancelled by
            // it.
            IconButton(onClick = onBack) { Text("<") }
            Text(
                text = L.settings,
                color = C.Paper,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.5).sp,
            )
        }

        // fillMaxSize comes before verticalScroll, so the column takes the height left under the
        // header and scrolls anything taller. The bottom padding leaves room after the last panel.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 40.dp),
        ) {
            // ── Bahasa ──
            SectionLabel(L.sectionLanguage)
            Panel(Modifier.fillMaxWidth()) {
                // The section only opens the dialog. The actual choice is applied in
                // languageOptions.
                languageSection(language, { showLanguageDialog = it })
            }

            // ── Google Account ──
            SectionLabel(L.sectionGoogle)
            Panel(Modifier.fillMaxWidth()) {
                // The client and launcher are passed through unchanged so the panel can start the
                // picker. The busy value and its setter are wrapped by hoisted() inside
                // googleSection.
                googleSection(user, googleClient, googleLauncher, googleBusy, { googleBusy = it })
            }

            // ── Riot Account ──
            SectionLabel(L.sectionRiot)
            Panel(Modifier.fillMaxWidth()) {
                // The error holder is passed as it is, not through hoisted(), so the panel reads
                // and writes the screen's own state object.
                riotSection(user, riotLinkErrorState, { showRiotDialog = it }, { showUnlinkConfirm = it })
            }

            // ── App Version ──
            SectionLabel(L.sectionApp)
            Panel(Modifier.fillMaxWidth()) {
                // The panel either opens the version dialog or runs checkForUpdate. The update
                // dialog appears once onUpdateInfoChange sets updateInfo.
                appSection(
                    scope = scope,
                    context = context,
                    versionName = appVersionName,
                    updateBusy = updateBusy,
                    onUpdateBusyChange = { updateBusy = it },
                    versionCode = appVersionCode,
                    onUpdateInfoChange = { updateInfo = it },
                    onShowVersionDialogChange = { showVersionDialog = it },
                )
            }

            // ── Security & Password ──
            SectionLabel(if (L.lang == "id") "KEAMANAN & KATA SANDI" else "SECURITY & PASSWORD")
            // Every form field travels as a value and setter pair. securitySection wraps each pair
            // with hoisted() for PasswordChangePanel.
            Panel(Modifier.fillMaxWidth()) {
                securitySection(
                    currentPassword = currentPassword,
                    onCurrentPasswordChange = { currentPassword = it },
                    code = passwordCode,
                    onCodeChange = { passwordCode = it },
                    newPassword = newPassword,
                    onNewPasswordChange = { newPassword = it },
                    confirmPassword = confirmPassword,
                    onConfirmPasswordChange = { confirmPassword = it },
                    scope = scope,
                    user = user,
                    forgotMode = forgotPasswordMode,
                    onForgotModeChange = { forgotPasswordMode = it },
                    context = context,
                    showCurrentPassword = showCurrentPassword,
                    onShowCurrentPasswordChange = { showCurrentPassword = it },
                    error = passwordError,
                    onErrorChange = { passwordError = it },
                    codeBusy = passwordCodeBusy,
                    onCodeBusyChange = { passwordCodeBusy = it },
                    showNewPassword = showNewPassword,
                    onShowNewPasswordChange = { showNewPassword = it },
                    showConfirmPassword = showConfirmPassword,
                    onShowConfirmPasswordChange = { showConfirmPassword = it },
                    busy = passwordBusy,
                    onBusyChange = { passwordBusy = it },
                )
            }

            // ── Session / Danger ──
            SectionLabel(L.sectionSession)
            Panel(Modifier.fillMaxWidth()) {
                // The row only raises showLogoutConfirm. onLogout runs from the confirm dialog's
                // button.
                sessionSection({ showLogoutConfirm = it }, user)
            }

            SectionLabel(L.sectionDanger)
            Panel(Modifier.fillMaxWidth()) {
                // The panel clears the old password and error before raising showDeleteConfirm.
                // The OTP field and the request step live in the delete dialog.
                dangerSection(
                    password = deletePassword,
                    onPasswordChange = { deletePassword = it },
                    error = deleteError,
                    onErrorChange = { deleteError = it },
                    onShowDeleteConfirmChange = { showDeleteConfirm = it },
                )
            }
        }
    }

    // ══ Riot Link Dialog ══
    if (showRiotDialog) {
        // usePlatformDefaultWidth = false lets the loader decide its own width instead of taking
        // the platform's default dialog width.
        Dialog(
            onDismissRequest = { showRiotDialog = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // The loader gets the raw state holders, so it can close this dialog, report load
            // progress, raise the spinner's busy flag and write the error the Riot panel reads.
            InAppWebViewLoader(
                scope, user, sessions, onUserUpdated, context,
                riotWebViewState, showRiotDialogState, riotWebViewProgressState, riotLinkBusyState, riotLinkErrorState,
            )
        }
    }

    // ── Loading dialog (modal spinner) ──
    if (riotLinkBusy) {
        // This is declared after the Riot dialog so the spinner sits above it. It cannot be
        // dismissed and disappears only when linkRiotAccount clears riotLinkBusy.
        Dialog(
            onDismissRequest = { /* tidak bisa ditutup saat loading */ },
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        ) {
            // The whole dialog content is a fixed box with a spinner, and it takes no input.
            loadingDialogContent()
        }
    }

    // ── App update dialog ──
    updateInfo?.let { info ->
        AlertDialog(
            onDismissRequest = { if (!info.forceUpdate) updateInfo = null },
            confirmButton = {
                updateConfirmButton(info, context, { updateInfo = it })
            },
            dismissButton = {
                updateDismissButton(info, { updateInfo = it })
            },
            title = { updateTitle(info) },
            text = { updateText(info) },
            containerColor = Color(0xFF141414),
        )
    }

    // ── App version dialog ──
    if (showVersionDialog) {
        // This dialog can be dismissed at any time. Its confirm button closes it before starting
        // the update check.
        AlertDialog(
            onDismissRequest = { showVersionDialog = false },
            confirmButton = {
                versionConfirmButton(
                    scope = scope,
                    context = context,
                    onShowVersionDialogChange = { showVersionDialog = it },
                    updateBusy = updateBusy,
                    onUpdateBusyChange = { updateBusy = it },
                    versionCode = appVersionCode,
                    versionName = appVersionName,
                    onUpdateInfoChange = { updateInfo = it },
                )
            },
            dismissButton = {
                versionDismissButton({ showVersionDialog = it })
            },
            title = { versionTitle(appVersionName, appVersionCode) },
            text = { versionText() },
            shape = RoundedCornerShape(20.dp),
            containerColor = Color(0xFF141414),
        )
    }

    // ── Language dialog ──
    if (showLanguageDialog) {
        // The confirm button only closes the dialog. Tapping an option applies it and closes the
        // dialog at once.
        AlertDialog(
            onDismissRequest = { showLanguageDialog = false },
            confirmButton = {
                languageConfirmButton({ showLanguageDialog = it })
            },
            title = { languageTitle(language) },
            text = {
                languageOptions(sessions, context, language, { language = it }, { showLanguageDialog = it })
            },
            containerColor = Color(0xFF141414),
        )
    }

    // ── Unlink Riot confirm ──
    if (showUnlinkConfirm) {
        // While unlinkBusy is true, outside taps and back presses are ignored. The confirm button
        // receives the same busy flag, and both buttons get holders that write back to
        // showUnlinkConfirm.
        AlertDialog(
            onDismissRequest = { if (!unlinkBusy) showUnlinkConfirm = false },
            confirmButton = {
                unlinkConfirmButton(
                    scope = scope,
                    user = user,
                    sessions = sessions,
                    onUserUpdated = onUserUpdated,
                    context = context,
                    busy = unlinkBusy,
                    onBusyChange = { unlinkBusy = it },
                    onShowUnlinkConfirmChange = { showUnlinkConfirm = it },
                )
            },
            dismissButton = {
                unlinkDismissButton({ showUnlinkConfirm = it })
            },
            title = { unlinkTitle() },
            text = { unlinkText(user) },
            containerColor = Color(0xFF141414),
        )
    }

    // ── Logout confirm ──
    if (showLogoutConfirm) {
        // Logout always passes through this confirmation. onLogout itself is called from
        // logoutConfirmButton.
        AlertDialog(
            onDismissRequest = { showLogoutConfirm = false },
            confirmButton = {
                logoutConfirmButton(onLogout, { showLogoutConfirm = it })
            },
            dismissButton = {
                logoutDismissButton({ showLogoutConfirm = it })
            },
            title = { logoutTitle() },
            text = { logoutText() },
            containerColor = Color(0xFF141414),
        )
    }

    // ── Delete confirm ──
    if (showDeleteConfirm) {
        // Like unlink, this dialog ignores outside dismissal while deleteBusy is true.
        // deleteConfirmButton gets the OTP and password as holders without callbacks, so it reads
        // them but its writes stay local. Busy, error, the dialog flag and requested are forwarded
        // to the screen.
        AlertDialog(
            onDismissRequest = { if (!deleteBusy) showDeleteConfirm = false },
            confirmButton = {
                deleteConfirmButton(
                    scope = scope,
                    user = user,
                    otp = deleteOtp,
                    password = deletePassword,
                    context = context,
                    onLogout = onLogout,
                    busy = deleteBusy,
                    onBusyChange = { deleteBusy = it },
                    onErrorChange = { deleteError = it },
                    onShowDeleteConfirmChange = { showDeleteConfirm = it },
                    requested = deleteRequested,
                    onRequestedChange = { deleteRequested = it },
                )
            },
            dismissButton = {
                deleteDismissButton(deleteBusy, { showDeleteConfirm = it })
            },
            title = { deleteTitle() },
            text = {
                deleteText(
                    user = user,
                    otp = deleteOtp,
                    onOtpChange = { deleteOtp = it },
                    password = deletePassword,
                    onPasswordChange = { deletePassword = it },
                    scope = scope,
                    context = context,
                    sendingOtp = sendingDeleteOtp,
                    onSendingOtpChange = { sendingDeleteOtp = it },
                    error = deleteError,
                    onErrorChange = { deleteError = it },
                    requested = deleteRequested,
                    onRequestedChange = { deleteRequested = it },
                )
            },
            containerColor = Color(0xFF141414),
        )
    }
}

// ══ Sections and dialog parts ══
// The pieces these call keep their state in MutableState holders, while SettingsScreen hoists
// plain values with change callbacks. hoisted() hands a piece the value of this composition and
// sends every write back through the callback, so the screen's state stays the only source.
private fun <T> hoisted(initial: T, onChange: (T) -> Unit = {}): MutableState<T> = object : MutableState<T> {
    // The value starts as the screen's current value, and a new holder is built on every call, so
    // reads match the composition that built it. With the default onChange, as in hoisted(otp) and
    // hoisted(busy) below, writes stay in this holder and never reach the screen.
    override var value: T = initial
        set(v) {
            // The local field is updated first, so reads through this same holder see the write
            // before the screen recomposes.
            field = v
            // Forwarding the write changes the screen's state, which recomposes and passes the new
            // value back in a fresh holder. For example, a piece setting a hoisted(false,
            // onShowRiotDialogChange) holder to true makes showRiotDialog true and the Riot dialog
            // opens.
            onChange(v)
        }
    override fun component1(): T = value
    // component2 writes through value, so a destructured setter also reaches onChange rather than
    // only the local field.
    override fun component2(): (T) -> Unit = { value = it }
}

/**
 * Shows the current language by name and opens the language dialog on tap. The BoxScope receiver
 * lets it be called inside Panel's content lambda.
 */
@Composable
private fun BoxScope.languageSection(language: String, onShowLanguageDialogChange: (Boolean) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onShowLanguageDialogChange(true) }
            .padding(horizontal = 16.dp, vertical = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Icon(Icons.Outlined.Language, null, tint = C.Paper)
        // weight(1f) gives the text column the space left between the two icons, keeping the
        // chevron at the right edge.
        Column(Modifier.weight(1f)) {
            Text(if (L.lang == "id") "Bahasa Aplikasi" else "App Language", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = C.Paper)
            Spacer(Modifier.height(3.dp))
            Text(languageName(language), fontSize = 12.sp, color = Color(0xFF7A7A7A))
        }
        Icon(Icons.Outlined.ChevronRight, null, tint = Color(0xFF555555), modifier = Modifier.size(16.dp))
    }
}

/**
 * Any code other than "id", including an empty or unknown one, maps to "English".
 */
private fun languageName(code: String) = if (code == "id") "Bahasa Indonesia" else "English"

/**
 * Wraps the busy flag in a forwarding holder, builds GoogleAccountContent with the client and
 * launcher, and invokes it inside this BoxScope.
 */
@Composable
private fun BoxScope.googleSection(
    user: UserSession,
    client: GoogleSignInClient,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    busy: Boolean,
    onBusyChange: (Boolean) -> Unit,
) = with(GoogleAccountContent(user, client, launcher, hoisted(busy, onBusyChange))) { invoke() }

/**
 * Both dialog flag holders start at false whatever the screen's flags are, so the panel always
 * reads false. Only its writes matter: writing true calls the callback and opens the Riot dialog
 * or the unlink confirmation.
 */
@Composable
private fun BoxScope.riotSection(
    user: UserSession,
    error: MutableState<String?>,
    onShowRiotDialogChange: (Boolean) -> Unit,
    onShowUnlinkConfirmChange: (Boolean) -> Unit,
) = SettingsRiotPanel(user, error, hoisted(false, onShowRiotDialogChange), hoisted(false, onShowUnlinkConfirmChange))

/**
 * Offers two routes to an update check: tapping the row opens the version dialog, and the button
 * runs checkForUpdate directly. While updateBusy is true the button is disabled and relabelled,
 * which keeps a second check from starting from here.
 */
@Composable
private fun BoxScope.appSection(
    scope: CoroutineScope,
    context: Context,
    versionName: String,
    updateBusy: Boolean,
    onUpdateBusyChange: (Boolean) -> Unit,
    versionCode: Int,
    onUpdateInfoChange: (BrilezoApi.AppUpdateInfo?) -> Unit,
    onShowVersionDialogChange: (Boolean) -> Unit,
) {
    Column(Modifier.padding(16.dp)) {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { onShowVersionDialogChange(true) },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Icon(Icons.Outlined.Info, null, tint = C.Paper)
            Column(Modifier.weight(1f)) {
                Text("BrileZo v$versionName", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = C.Paper)
                Spacer(Modifier.height(3.dp))
                Text(if (L.lang == "id") "Kode versi $versionCode" else "Version code $versionCode", fontSize = 12.sp, color = Color(0xFF7A7A7A))
            }
            Icon(Icons.Outlined.ChevronRight, null, tint = Color(0xFF555555), modifier = Modifier.size(16.dp))
        }
        Spacer(Modifier.height(14.dp))
        SecondaryButton(
            text = updateCheckLabel(updateBusy),
            onClick = { checkForUpdate(scope, context, versionName, versionCode, onUpdateBusyChange, onUpdateInfoChange) },
            modifier = Modifier.fillMaxWidth(),
            height = 42.dp,
            enabled = !updateBusy,
        )
    }
}

/**
 * Busy is tested first, so while a check runs the checking label is shown in either language.
 */
private fun updateCheckLabel(busy: Boolean) = when {
    busy -> if (L.lang == "id") "Memeriksa..." else "Checking..."
    L.lang == "id" -> "Periksa Pembaruan"
    else -> "Check for Updates"
}

// Asks the backend for a newer build than this one; a newer one opens the update dialog.
private fun checkForUpdate(
    scope: CoroutineScope,
    context: Context,
    versionName: String,
    versionCode: Int,
    onUpdateBusyChange: (Boolean) -> Unit,
    onUpdateInfoChange: (BrilezoApi.AppUpdateInfo?) -> Unit,
) {
    // Busy is raised before the coroutine starts, so both check buttons are disabled while the
    // request is in flight.
    onUpdateBusyChange(true)
    scope.launch {
        // The call suspends, and the Result it returns is handled below once it completes.
        val result = BrilezoApi.checkAppUpdate(versionCode)
        // Busy is cleared before either branch runs, so it is reset on success and on failure
        // alike.
        onUpdateBusyChange(false)
        // An update is offered only when the backend both flags one and reports a higher code.
        // With code 12 running, updateAvailable=true and latestVersionCode 14 set updateInfo and
        // open the dialog. latestVersionCode 12, or updateAvailable=false, gives the up-to-date
        // toast.
        result.onSuccess { info ->
            if (info.updateAvailable && info.latestVersionCode > versionCode) {
                onUpdateInfoChange(info)
            } else {
                val latest = if (L.lang == "id") "Versi v$versionName sudah yang terbaru." else "Version v$versionName is up to date."
                Toast.makeText(context, latest, Toast.LENGTH_SHORT).show()
            }
        }.onFailure {
            // A failure without a message falls back to the Indonesian text in either language.
            Toast.makeText(context, it.message ?: "Gagal memeriksa pembaruan.", Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * Adapts the screen's value and setter pairs to the MutableState holders that PasswordChangePanel
 * takes, then invokes it with this BoxScope. The holders are rebuilt from the screen's current
 * values on every recomposition.
 */
@Composable
private fun BoxScope.securitySection(
    currentPassword: String,
    onCurrentPasswordChange: (String) -> Unit,
    code: String,
    onCodeChange: (String) -> Unit,
    newPassword: String,
    onNewPasswordChange: (String) -> Unit,
    confirmPassword: String,
    onConfirmPasswordChange: (String) -> Unit,
    scope: CoroutineScope,
    user: UserSession,
    forgotMode: Boolean,
    onForgotModeChange: (Boolean) -> Unit,
    context: Context,
    showCurrentPassword: Boolean,
    onShowCurrentPasswordChange: (Boolean) -> Unit,
    error: String?,
    onErrorChange: (String?) -> Unit,
    codeBusy: Boolean,
    onCodeBusyChange: (Boolean) -> Unit,
    showNewPassword: Boolean,
    onShowNewPasswordChange: (Boolean) -> Unit,
    showConfirmPassword: Boolean,
    onShowConfirmPasswordChange: (Boolean) -> Unit,
    busy: Boolean,
    onBusyChange: (Boolean) -> Unit,
) = PasswordChangePanel(
    hoisted(currentPassword, onCurrentPasswordChange),
    hoisted(code, onCodeChange),
    hoisted(newPassword, onNewPasswordChange),
    hoisted(confirmPassword, onConfirmPasswordChange),
    scope,
    user,
    // In forgotMode the e-mailed OTP replaces the current password.
    hoisted(forgotMode, onForgotModeChange),
    context,
    hoisted(showCurrentPassword, onShowCurrentPasswordChange),
    hoisted(error, onErrorChange),
    hoisted(codeBusy, onCodeBusyChange),
    hoisted(showNewPassword, onShowNewPasswordChange),
    hoisted(showConfirmPassword, onShowConfirmPasswordChange),
    hoisted(busy, onBusyChange),
).invoke(this)

/**
 * The logout flag holder starts at false. The row's write of true raises showLogoutConfirm on the
 * screen.
 */
@Composable
private fun BoxScope.sessionSection(onShowLogoutConfirmChange: (Boolean) -> Unit, user: UserSession) =
    with(SettingsScreenLogoutRow(hoisted(false, onShowLogoutConfirmChange), user)) { invoke() }

/**
 * Describes account deletion and opens the delete confirmation. The password and error it clears
 * are the same state the dialog shows.
 */
@Composable
private fun BoxScope.dangerSection(
    password: String,
    onPasswordChange: (String) -> Unit,
    error: String?,
    onErrorChange: (String?) -> Unit,
    onShowDeleteConfirmChange: (Boolean) -> Unit,
) {
    Column(Modifier.padding(16.dp)) {
        Text(L.deleteAccountBtn, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = C.red)
        Spacer(Modifier.height(3.dp))
        Text(
            if (L.lang == "id") "Akun dan semua datanya dihapus permanen setelah verifikasi OTP." else "The account and all its data are deleted for good after OTP verification.",
            fontSize = 12.sp,
            color = Color(0xFF7A7A7A),
        )
        Spacer(Modifier.height(14.dp))
        // A fresh dialog starts without the password or error of an earlier attempt.
        DangerButton(L.deleteAccountBtn, {
            // Each write is skipped when the value is already cleared.
            if (password.isNotEmpty()) onPasswordChange("")
            if (error != null) onErrorChange(null)
            onShowDeleteConfirmChange(true)
        }, Modifier.fillMaxWidth(), height = 42.dp)
    }
}

/**
 * The spinner box has a fixed size and background, so it looks the same whatever dialog lies
 * beneath it.
 */
@Composable
private fun loadingDialogContent() {
    Box(
        Modifier
            .size(96.dp)
            .background(Color(0xFF141414), RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = C.red, strokeWidth = 3.dp)
    }
}

// ── App update and version dialogs ──
@Composable
private fun updateConfirmButton(info: BrilezoApi.AppUpdateInfo, context: Context, onUpdateInfoChange: (BrilezoApi.AppUpdateInfo?) -> Unit) {
    // Opens downloadUrl with ACTION_VIEW, and shows a toast instead if starting the activity
    // throws. An optional update closes the dialog either way. A forced one keeps updateInfo set,
    // so the dialog stays.
    Button(
        onClick = {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)))
            } catch (e: Exception) {
                Toast.makeText(context, "Gagal membuka link pengunduhan", Toast.LENGTH_SHORT).show()
            }
            if (!info.forceUpdate) onUpdateInfoChange(null)
        },
        colors = ButtonDefaults.buttonColors(containerColor = C.Orange),
    ) {
        Text(L.get("unduh_sekarang"), fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun updateDismissButton(info: BrilezoApi.AppUpdateInfo, onUpdateInfoChange: (BrilezoApi.AppUpdateInfo?) -> Unit) {
    // A forced update offers no way out.
    if (!info.forceUpdate) {
        // Clearing updateInfo is all that is needed to hide the dialog.
        TextButton(onClick = { onUpdateInfoChange(null) }) {
            Text(L.get("nanti_saja"), color = C.Paper, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * A blank title from the backend falls back to the text L.get returns for its key.
 */
@Composable
private fun updateTitle(info: BrilezoApi.AppUpdateInfo) =
    Text(info.title.ifBlank { L.get("pembaruan_aplikasi") }, color = C.Paper, fontSize = 18.sp, fontWeight = FontWeight.Bold)

/**
 * The changelog is shown as sent, under the latest version name prefixed with v.
 */
@Composable
private fun updateText(info: BrilezoApi.AppUpdateInfo) {
    Column {
        Text("v${info.latestVersion}", color = C.Paper, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(10.dp))
        Text(info.changelog, color = C.Paper.copy(alpha = 0.8f), fontSize = 13.sp, lineHeight = 18.sp)
    }
}

/**
 * Closes the version dialog first, then runs the same checkForUpdate as the app panel. Its result,
 * a toast or the update dialog, therefore appears with the version dialog already gone. The button
 * is disabled while a check is running.
 */
@Composable
private fun versionConfirmButton(
    scope: CoroutineScope,
    context: Context,
    onShowVersionDialogChange: (Boolean) -> Unit,
    updateBusy: Boolean,
    onUpdateBusyChange: (Boolean) -> Unit,
    versionCode: Int,
    versionName: String,
    onUpdateInfoChange: (BrilezoApi.AppUpdateInfo?) -> Unit,
) {
    Button(
        onClick = {
            onShowVersionDialogChange(false)
            checkForUpdate(scope, context, versionName, versionCode, onUpdateBusyChange, onUpdateInfoChange)
        },
        enabled = !updateBusy,
        colors = ButtonDefaults.buttonColors(containerColor = C.Paper, contentColor = C.Ink),
    ) {
        Text(updateCheckLabel(updateBusy))
    }
}

@Composable
private fun versionDismissButton(onShowVersionDialogChange: (Boolean) -> Unit) =
    TextButton(onClick = { onShowVersionDialogChange(false) }) { Text(closeLabel(), color = C.Paper) }

/**
 * The title combines name and code in the form name (code), matching the app panel's two lines.
 */
@Composable
private fun versionTitle(versionName: String, versionCode: Int) =
    Text("BrileZo v$versionName ($versionCode)", color = C.Paper, fontWeight = FontWeight.Bold)

@Composable
private fun versionText() = Text(
    if (L.lang == "id") "Periksa apakah versi aplikasi yang lebih baru sudah tersedia." else "Check whether a newer version of the app is available.",
    color = Color(0xFFAAAAAA),
    fontSize = 14.sp,
)

/**
 * Shared by the version and language dialogs. Any L.lang other than "id" gives the English label.
 */
private fun closeLabel() = if (L.lang == "id") "Tutup" else "Close"

// ── Language dialog ──
@Composable
private fun languageConfirmButton(onShowLanguageDialogChange: (Boolean) -> Unit) =
    TextButton(onClick = { onShowLanguageDialogChange(false) }) { Text(closeLabel(), color = C.Paper) }

@Composable
private fun languageTitle(language: String) =
    Text(if (language == "id") "Pilih Bahasa" else "Choose Language", color = C.Paper, fontWeight = FontWeight.Bold)

/**
 * Lists the two languages as radio rows. A tap stores the choice, applies it, updates the screen's
 * language state, closes the dialog and confirms with a toast naming the language.
 */
@Composable
private fun languageOptions(
    sessions: SessionManager,
    context: Context,
    language: String,
    onLanguageChange: (String) -> Unit,
    onShowLanguageDialogChange: (Boolean) -> Unit,
) {
    Column {
        // The two codes are fixed. Each row marks its radio by comparing its code with the
        // screen's language.
        listOf("id", "en").forEach { code ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Stored for the next start, applied to every text now.
                        sessions.setLanguage(code)
                        L.setLanguage(code)
                        // Updating the screen's language state is what recomposes the language
                        // row, the dialog title and the radios.
                        onLanguageChange(code)
                        onShowLanguageDialogChange(false)
                        Toast.makeText(context, languageName(code), Toast.LENGTH_SHORT).show()
                    }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onClick = null makes the radio display-only. The clickable Row handles taps, so
                // the whole row is the touch target.
                RadioButton(selected = language == code, onClick = null)
                Spacer(Modifier.width(10.dp))
                Text(languageName(code), color = C.Paper, fontSize = 15.sp)
            }
        }
    }
}

// ── Riot unlink dialog ──
@Composable
private fun unlinkConfirmButton(
    scope: CoroutineScope,
    user: UserSession,
    sessions: SessionManager,
    onUserUpdated: (UserSession) -> Unit,
    context: Context,
    busy: Boolean,
    onBusyChange: (Boolean) -> Unit,
    onShowUnlinkConfirmChange: (Boolean) -> Unit,
) = DisconnectRiotButton(scope, user, sessions, onUserUpdated, context, hoisted(busy, onBusyChange), hoisted(true, onShowUnlinkConfirmChange)).invoke()

/**
 * The flag holder starts at true because these buttons are composed only while the dialog is
 * showing. Writing false closes it.
 */
@Composable
private fun unlinkDismissButton(onShowUnlinkConfirmChange: (Boolean) -> Unit) =
    DisconnectRiotCancelButton(hoisted(true, onShowUnlinkConfirmChange)).invoke()

@Composable
private fun unlinkTitle() =
    Text(if (L.lang == "id") "Putuskan Akun Riot?" else "Disconnect Riot Account?", color = C.Paper, fontWeight = FontWeight.Bold)

/**
 * Composes DisconnectRiotText for the current session's user.
 */
@Composable
private fun unlinkText(user: UserSession) = DisconnectRiotText(user).invoke()

// ── Logout dialog ──
@Composable
private fun logoutConfirmButton(onLogout: () -> Unit, onShowLogoutConfirmChange: (Boolean) -> Unit) =
    LogoutButton(onLogout, hoisted(true, onShowLogoutConfirmChange)).invoke()

/**
 * Uses the same start-at-true holder as the logout confirm button. Writing false hides the dialog.
 */
@Composable
private fun logoutDismissButton(onShowLogoutConfirmChange: (Boolean) -> Unit) =
    LogoutCancelButton(hoisted(true, onShowLogoutConfirmChange)).invoke()

@Composable
private fun logoutTitle() =
    Text(if (L.lang == "id") "Keluar dari akun?" else "Log out?", color = C.Paper, fontWeight = FontWeight.Bold)

@Composable
private fun logoutText() = Text(
    if (L.lang == "id") "Anda perlu masuk lagi untuk memakai aplikasi." else "You will need to sign in again to use the app.",
    color = Color(0xFFAAAAAA),
    fontSize = 14.sp,
)

// ── Delete dialog ──
@Composable
private fun deleteConfirmButton(
    scope: CoroutineScope,
    user: UserSession,
    otp: String,
    password: String,
    context: Context,
    onLogout: () -> Unit,
    busy: Boolean,
    onBusyChange: (Boolean) -> Unit,
    onErrorChange: (String?) -> Unit,
    onShowDeleteConfirmChange: (Boolean) -> Unit,
    requested: Boolean,
    onRequestedChange: (Boolean) -> Unit,
) = DeleteAccountButton(
    scope, user, hoisted(otp), hoisted(password), context, onLogout, hoisted(busy, onBusyChange),
    hoisted(null, onErrorChange), hoisted(true, onShowDeleteConfirmChange), hoisted(requested, onRequestedChange),
)

/**
 * busy is passed as a read-only holder, so writes from the cancel button do not reach deleteBusy.
 * Only the dialog flag holder forwards writes, which is what lets cancel close the dialog.
 */
@Composable
private fun deleteDismissButton(busy: Boolean, onShowDeleteConfirmChange: (Boolean) -> Unit) =
    CancelDeleteAccountButton(hoisted(busy), hoisted(true, onShowDeleteConfirmChange))

@Composable
private fun deleteTitle() =
    Text(if (L.lang == "id") "Hapus akun permanen?" else "Delete account permanently?", color = C.red, fontWeight = FontWeight.Bold)

/**
 * The dialog body gets every field as a forwarding holder. The OTP and password typed here, and
 * the requested flag it sets, are the values deleteConfirmButton reads on the next recomposition.
 */
@Composable
private fun deleteText(
    user: UserSession,
    otp: String,
    onOtpChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    scope: CoroutineScope,
    context: Context,
    sendingOtp: Boolean,
    onSendingOtpChange: (Boolean) -> Unit,
    error: String?,
    onErrorChange: (String?) -> Unit,
    requested: Boolean,
    onRequestedChange: (Boolean) -> Unit,
) = RiskyZoneCard(
    user, hoisted(otp, onOtpChange), hoisted(password, onPasswordChange), scope, context,
    hoisted(sendingOtp, onSendingOtpChange), hoisted(error, onErrorChange), hoisted(requested, onRequestedChange),
)
