package com.brilezo.app.ui.screens

import android.net.Uri
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.brilezo.app.data.ApiResult
import com.brilezo.app.data.AppVersionHelper
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L
import com.brilezo.app.ui.Panel
import com.brilezo.app.ui.SectionLabel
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
    val scope = rememberCoroutineScope()
    // SessionManager is created once per composition and shared by the Google, Riot, language and
    // unlink flows.
    val sessions = remember { SessionManager(context) }

    // ── Bahasa ──
    var language by remember { mutableStateOf(sessions.language) }
    // The language is read once from SessionManager. After that, the language dialog updates this
    // state and the stored value through languageOptions.
    var showLanguageDialog by remember { mutableStateOf(false) }

    // ── Google Sign-In ──
    var googleBusy by remember { mutableStateOf(false) }
    // The client is built once per composition, so the options are not rebuilt on every
    // recomposition. The ID token, email, id and profile requested here are the values passed to
    // linkGoogleDirect.
    val googleClient = remember {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .requestId()
            .requestProfile()
            .build()
        GoogleSignIn.getClient(context, gso)
    }
    val googleLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        try {
            // getResult throws ApiException when the picker is cancelled or sign-in fails. Any
            // exception here goes to the catch below, which opens the browser flow instead of
            // showing an error.
            val account = task.getResult(ApiException::class.java)
            // Link langsung ke backend dengan semua parameter token
            account?.let {
                // Fields missing from the Google account are sent to the backend as empty strings,
                // never null.
                val email = it.email.orEmpty()
                val name = it.displayName.orEmpty()
                val googleId = it.id.orEmpty()
                val photoUrl = it.photoUrl?.toString().orEmpty()
                val idToken = it.idToken.orEmpty()
                googleBusy = true
                // Errors from the request run later inside the coroutine, so they never reach the
                // surrounding try/catch. Every ApiResult branch must reset googleBusy itself.
                scope.launch {
                    when (val res = BrilezoApi.linkGoogleDirect(
                        cookie = user.sessionCookie,
                        email = email,
                        name = name,
                        googleId = googleId,
                        photoUrl = photoUrl,
                        idToken = idToken,
                    )) {
                        is ApiResult.Ok -> {
                            googleBusy = false
                            val ok = res.data
                            if (ok.success) {
                                sessions.updateGoogleInfo(ok.google.name, ok.google.avatar)
                                // The user is re-read from SessionManager after updateGoogleInfo,
                                // so callers get the stored session rather than the stale user
                                // parameter. A stored session must exist here, because the !!
                                // throws on null.
                                onUserUpdated(sessions.load()!!)
                                // A blank server message falls back to a fixed text. Success uses
                                // a short toast, failure a long one.
                                Toast.makeText(context, ok.message.ifBlank { "Google terhubung." }, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, ok.message.ifBlank { "Gagal menghubungkan Google." }, Toast.LENGTH_LONG).show()
                            }
                        }
                        is ApiResult.NotLoggedIn -> {
                            googleBusy = false
                            Toast.makeText(context, "Sesi keluar. Login ulang.", Toast.LENGTH_LONG).show()
                        }
                        is ApiResult.Fail -> {
                            googleBusy = false
                            Toast.makeText(context, res.message, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Fallback: buka Google OAuth di Custom Tabs
            try {
                // This runs only when the account result threw. It sends the user to the web
                // Google flow with from=app.
                val customTabs = CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build()
                customTabs.launchUrl(context, Uri.parse("https://app.example/auth/google?from=app"))
            } catch (_: Exception) {
                // This toast appears only when the Custom Tab itself cannot be launched, for
                // example when no browser can handle it.
                Toast.makeText(context, "Batal memilih akun Google.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ── Riot Link ──
    var showRiotDialog by remember { mutableStateOf(false) }
    // WebView and status code live here rather than inside the dialog content, so the same WebView
    // instance survives recomposition of the dialog. The status starts at 0.
    var riotWebView by remember { mutableStateOf<WebView?>(null) }
    var riotStatusCode by remember { mutableIntStateOf(0) }
    var riotLinkBusy by remember { mutableStateOf(false) }
    var riotLinkError by remember { mutableStateOf<String?>(null) }

    // Riot unlink
    var showUnlinkConfirm by remember { mutableStateOf(false) }
    var unlinkBusy by remember { mutableStateOf(false) }

    // ── Change Password ──
    var currentPassword by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    var showCurrentPassword by rememberSaveable { mutableStateOf(false) }
    var showNewPassword by rememberSaveable { mutableStateOf(false) }
    var showConfirmPassword by rememberSaveable { mutableStateOf(false) }
    // Keeping busy state unsaved means a recreated screen never shows a spinner for a request that
    // no longer has a coroutine.
    var passwordBusy by remember { mutableStateOf(false) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var passwordFormOpen by rememberSaveable { mutableStateOf(false) }
    var passwordCode by rememberSaveable { mutableStateOf("") }
    var passwordCodeBusy by remember { mutableStateOf(false) }

    // ── App version ──
    val appVersionName = remember { AppVersionHelper.getVersionName(context) }
    // The version name and code are read once and reused by both the version dialog and the update
    // check.
    val appVersionCode = remember { AppVersionHelper.getVersionCode(context) }

    // App update
    var updateBusy by remember { mutableStateOf(false) }
    // A non-null value shows the update dialog. When forceUpdate is set, tapping outside does not
    // clear it.
    var updateInfo by remember { mutableStateOf<BrilezoApi.AppUpdateInfo?>(null) }
    var showVersionDialog by remember { mutableStateOf(false) }

    // ── Logout / delete ──
    var showLogoutConfirm by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // The delete password and confirmation text are saveable like the password form. Visibility,
    // busy, error and deleteRequested reset on recreation.
    var deletePassword by rememberSaveable { mutableStateOf("") }
    var deleteConfirmText by rememberSaveable { mutableStateOf("") }
    var deletePasswordVisible by remember { mutableStateOf(false) }
    var deleteRequested by remember { mutableStateOf(false) }
    var deleteBusy by remember { mutableStateOf(false) }
    var deleteError by remember { mutableStateOf<String?>(null) }

    // Kirim URL hasil login Riot ke backend; URL kosong diabaikan.
    fun processRiotLink(url: String) {
        if (url.isBlank()) return
        riotLinkBusy = true
        riotLinkError = null
        scope.launch {
            when (val res = BrilezoApi.linkRiot(cookie = user.sessionCookie, callbackUrl = url)) {
                is ApiResult.Ok -> {
                    riotLinkBusy = false
                    // The Riot dialog closes only on success. On failure it stays open and
                    // riotLinkError is shown both in the dialog and in the Riot section.
                    showRiotDialog = false
                    // If no session is stored, onUserUpdated is not called and the screen keeps
                    // the old user.
                    sessions.load()?.let(onUserUpdated)
                    Toast.makeText(context, "Akun Riot terhubung.", Toast.LENGTH_SHORT).show()
                }
                is ApiResult.NotLoggedIn -> {
                    riotLinkBusy = false
                    riotLinkError = "Sesi keluar. Login ulang."
                }
                is ApiResult.Fail -> {
                    riotLinkBusy = false
                    riotLinkError = res.message
                }
            }
        }
    }

    // statusBarsPadding keeps the header below the status bar. Only the inner column scrolls, so
    // the back button stays fixed.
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
            IconButton(onClick = onBack) { Text("<") }
            Text(
                text = L.settings,
                color = C.Paper,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.5).sp,
            )
        }

        // The 40dp bottom padding leaves room below the last panel when scrolled to the end.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 40.dp),
        ) {
            // ── Bahasa ──
            SectionLabel(L.sectionLanguage)
            Panel(Modifier.fillMaxWidth()) {
                languageSection(language, { showLanguageDialog = it })
            }

            // ── Google Account ──
            SectionLabel(L.sectionGoogle)
            Panel(Modifier.fillMaxWidth()) {
                googleSection(user, googleClient, googleLauncher, googleBusy)
            }

            // ── Riot Account ──
            SectionLabel(L.sectionRiot)
            Panel(Modifier.fillMaxWidth()) {
                // riotLinkError is passed here too, so a failed link stays visible after the
                // dialog is closed.
                riotSection(user, riotLinkError, { showRiotDialog = it }, { showUnlinkConfirm = it })
            }

            // ── App Version ──
            SectionLabel(L.sectionApp)
            Panel(Modifier.fillMaxWidth()) {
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
                    formOpen = passwordFormOpen,
                    onFormOpenChange = { passwordFormOpen = it },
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
                sessionSection({ showLogoutConfirm = it }, user)
            }

            SectionLabel(L.sectionDanger)
            Panel(Modifier.fillMaxWidth()) {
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
        Dialog(
            onDismissRequest = { showRiotDialog = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // The WebView hands the callback URL to processRiotLink, which ignores blank values.
            riotLinkDialogContent(
                webView = riotWebView,
                onWebViewChange = { riotWebView = it },
                statusCode = riotStatusCode,
                onStatusCodeChange = { riotStatusCode = it },
                error = riotLinkError,
                onClose = { showRiotDialog = false },
                onRiotLink = { processRiotLink(it) },
            )
        }
    }

    // ── Loading dialog (modal spinner) ──
    if (riotLinkBusy) {
        // This is declared after the Riot dialog so the spinner sits above it. It cannot be
        // dismissed and disappears only when processRiotLink clears riotLinkBusy.
        Dialog(
            onDismissRequest = { /* tidak bisa ditutup saat loading */ },
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        ) {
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
        // The confirm button runs the same update check as the app section, sharing updateBusy, so
        // both report the same busy state.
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
        // Back and outside taps are ignored while the unlink request runs, so the dialog cannot
        // vanish before its result is handled.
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
        // Confirming calls onLogout through logoutConfirmButton. Closing the dialog only clears
        // showLogoutConfirm.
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
        // Dismissal is blocked while deleteBusy is true, for the same reason as the unlink dialog.
        AlertDialog(
            onDismissRequest = { if (!deleteBusy) showDeleteConfirm = false },
            confirmButton = {
                deleteConfirmButton(
                    scope = scope,
                    user = user,
                    confirmText = deleteConfirmText,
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
                    confirmText = deleteConfirmText,
                    onConfirmTextChange = { deleteConfirmText = it },
                    password = deletePassword,
                    onPasswordChange = { deletePassword = it },
                    scope = scope,
                    context = context,
                    passwordVisible = deletePasswordVisible,
                    onPasswordVisibleChange = { deletePasswordVisible = it },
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
