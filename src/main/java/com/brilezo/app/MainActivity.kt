package com.brilezo.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L
import com.brilezo.app.util.AppForegroundTracker
import com.brilezo.app.util.NotificationHelper
import com.brilezo.app.worker.BrilezoSyncWorker
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Owns the session store and the deep-link state; every screen is drawn by RootContent inside the
 * animated switcher built in onCreate.
 */
class MainActivity : ComponentActivity() {
    /**
     * Assigned early in onCreate, before setContent and before anything reads the session.
     */
    private lateinit var sessionManager: SessionManager
    /**
     * Kept as an activity field rather than a remembered value so handleIncomingIntent can write
     * it from onCreate or onNewIntent; it is reset to null only after a token verifies
     * successfully.
     */
    private val incomingTokenState = mutableStateOf<String?>(null)
    /**
     * Set to true by the OPEN_RIOT_REAUTH intent extra and passed to RootContent; nothing in this
     * class sets it back to false.
     */
    private val openRiotReauthRequested = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both bars are transparent and use the dark style, so the composed content is drawn
        // underneath them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
        )
        super.onCreate(savedInstanceState)
        // Built from this activity's Context; L.setLanguage and the first composition both read
        // from it, so it must be created first.
        sessionManager = SessionManager(this)
        AppForegroundTracker.register(application)
        // Runs before setContent, so the first composition already picks up the stored language in
        // its L.get calls.
        L.setLanguage(sessionManager.getLanguage())

        // Handled before setContent, so a token from the link that launched the activity is
        // already in incomingTokenState when the token LaunchedEffect first runs.
        handleIncomingIntent(intent)
        // Setup background worker syncing backend
        setupBackgroundWorker()

        setContent {
            // remember reads the stored user once per composition entry, not on every
            // recomposition.
            val initialUser = remember { sessionManager.getUser() }
            val savedUserState = remember { mutableStateOf(initialUser) }
            
            // A saved user with a non-empty token opens MAIN; a null user, or one whose token is
            // "", opens WELCOME.
            val initialDestination = if (initialUser != null && initialUser.token.isNotEmpty()) {
                AppDestination.MAIN
            } else {
                AppDestination.WELCOME
            }
            
            // Only the first computed destination is kept; later recompositions recompute
            // initialDestination, but remember ignores the new value.
            val destinationState = remember { mutableStateOf(initialDestination) }
            val isAuthLoading = remember { mutableStateOf(false) }
            // While true, the verification overlay below covers the whole screen.
            val isVerifyingGoogle = remember { mutableStateOf(false) }
            val coroutineScope = rememberCoroutineScope()
            // A null value means no update dialog is shown.
            val updateInfoToDisplay = remember { mutableStateOf<BrilezoApi.AppUpdateInfo?>(null) }

            // The launcher has to be registered during composition; a grant creates the
            // notification channel, and a denial does nothing.
            val notificationPermissionLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.RequestPermission(),
                onResult = { isGranted ->
                    if (isGranted) {
                        NotificationHelper.createNotificationChannel(this@MainActivity)
                    }
                }
            )

            androidx.compose.runtime.LaunchedEffect(Unit) {
                // Refresh the stored session for an already signed-in user
                if (initialUser != null) {
                    // The state is replaced only when getUser returns a user, so a null read
                    // leaves the remembered user as it was.
                    sessionManager.getUser()?.let { savedUserState.value = it }
                }
            }

            // Keyed on Unit, so this runs once when the composition is first set up.
            androidx.compose.runtime.LaunchedEffect(Unit) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
                // versions no request is made here.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                }
                // getOrNull turns a failed result into null, so a failed check shows no dialog. A
                // dialog appears only for a strictly higher code: installed 12 and server 13 shows
                // it, while 12 and 12 does not.
                val update = BrilezoApi.checkAppUpdate(BuildConfig.VERSION_CODE).getOrNull()
                if (update != null && update.latestVersionCode > com.brilezo.app.BuildConfig.VERSION_CODE) {
                    updateInfoToDisplay.value = update
                }
            }

            // Keyed on the token, so the effect restarts whenever handleIncomingIntent stores a
            // new one; the restart caused by clearing it to null does nothing.
            androidx.compose.runtime.LaunchedEffect(incomingTokenState.value) {
                val incomingToken = incomingTokenState.value
                if (!incomingToken.isNullOrEmpty()) {
                    // The verification runs in the remembered scope rather than the effect's own
                    // scope, so it keeps running when the key change caused by clearing the token
                    // restarts the effect.
                    coroutineScope.launch {
                        isVerifyingGoogle.value = true
                        // A null user leaves the destination, the session and the stored token
                        // unchanged; the overlay is still hidden on the next line.
                        val verifiedUser = BrilezoApi.verifyCustomToken(incomingToken)
                        isVerifyingGoogle.value = false

                        if (verifiedUser != null) {
                            savedUserState.value = verifiedUser
                            // Persisting the user means the next cold start passes the token check
                            // above and opens MAIN directly.
                            sessionManager.saveUser(verifiedUser)
                            isAuthLoading.value = false

                            destinationState.value = AppDestination.MAIN
                            // Clearing the token keeps the same link from being verified again by
                            // this effect.
                            incomingTokenState.value = null
                            Toast.makeText(this@MainActivity, L.get("berhasil_masuk"), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            // Children of the Box stack in order, so the overlay and the update dialog draw above
            // the destination switcher.
            Box(modifier = Modifier.fillMaxSize()) {
                // Root Navigation Switcher with Animations
                AnimatedContent(
                    targetState = destinationState.value,
                    modifier = Modifier.fillMaxSize(),
                    transitionSpec = {
                        when {
                            // The first matching branch wins. For WELCOME to AUTH, the new screen
                            // slides in from the right edge, and the old one drifts left by a
                            // third of the width. At 1080 px wide, the old screen ends at x =
                            // -360.
                            targetState == AppDestination.AUTH && initialState == AppDestination.WELCOME -> {
                                slideInHorizontally(
                                    animationSpec = tween(420),
                                    initialOffsetX = { fullWidth -> fullWidth }
                                ) + fadeIn(animationSpec = tween(420)) togetherWith
                                        slideOutHorizontally(
                                            animationSpec = tween(420),
                                            targetOffsetX = { fullWidth -> -fullWidth / 3 }
                                        ) + fadeOut(animationSpec = tween(250))
                            }
                            // This mirrors the WELCOME to AUTH case: the new screen enters from
                            // the left edge, and the old one drifts right by a third of the width.
                            targetState == AppDestination.WELCOME && initialState == AppDestination.AUTH -> {
                                slideInHorizontally(
                                    animationSpec = tween(420),
                                    initialOffsetX = { fullWidth -> -fullWidth }
                                ) + fadeIn(animationSpec = tween(420)) togetherWith
                                        slideOutHorizontally(
                                            animationSpec = tween(420),
                                            targetOffsetX = { fullWidth -> fullWidth / 3 }
                                        ) + fadeOut(animationSpec = tween(250))
                            }
                            // This branch is checked before the MAIN branches, so any move into
                            // THANKS fades and scales in from 94% whatever the source screen was.
                            targetState == AppDestination.THANKS -> {
                                fadeIn(animationSpec = tween(450)) +
                                        scaleIn(animationSpec = tween(450), initialScale = 0.94f) togetherWith
                                        fadeOut(animationSpec = tween(250))
                            }
                            // Leaving THANKS for MAIN is matched here, before the general MAIN
                            // branch below.
                            targetState == AppDestination.MAIN && initialState == AppDestination.THANKS -> {
                                fadeIn(animationSpec = tween(450)) +
                                        scaleIn(animationSpec = tween(450), initialScale = 0.94f) togetherWith
                                        fadeOut(animationSpec = tween(300))
                            }
                            targetState == AppDestination.MAIN -> {
                                fadeIn(animationSpec = tween(450)) +
                                        scaleIn(animationSpec = tween(450), initialScale = 0.94f) togetherWith
                                        fadeOut(animationSpec = tween(300))
                            }
                            // This catches moves out of MAIN into anything but THANKS, since that
                            // case matched earlier. For example, going from MAIN to WELCOME, the
                            // new screen comes in from a third of the width to the left while MAIN
                            // slides fully off to the right.
                            initialState == AppDestination.MAIN -> {
                                fadeIn(animationSpec = tween(350)) +
                                        slideInHorizontally(
                                            animationSpec = tween(350),
                                            initialOffsetX = { fullWidth -> -fullWidth / 3 }
                                        ) togetherWith
                                        slideOutHorizontally(
                                            animationSpec = tween(350),
                                            targetOffsetX = { fullWidth -> fullWidth }
                                        ) + fadeOut(animationSpec = tween(250))
                            }
                            else -> {
                                // Every pair not matched above gets a plain 350 ms crossfade.
                                fadeIn(animationSpec = tween(350)) togetherWith fadeOut(animationSpec = tween(350))
                            }
                        }
                    },
                    label = "RootDestinationTransitions"
                ) { dest ->
                    RootContent(
                        context = this@MainActivity,
                        destinationState = destinationState,
                        savedUserState = savedUserState,
                        isAuthLoading = isAuthLoading,
                        openRiotReauthRequested = openRiotReauthRequested,
                        destination = dest
                    )
                }

                // The overlay is drawn at 85% opacity after the switcher, so it covers everything
                // until verifyCustomToken returns.
                if (isVerifyingGoogle.value) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(C.Ink.copy(alpha = 0.85f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(color = C.Paper, strokeWidth = 3.dp)
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                text = "Memverifikasi Akun Google...",
                                color = C.Paper,
                                fontSize = 14.sp
                            )
                        }
                    }
                }

                // Copying to a local val lets the code below use it as non-null.
                val update = updateInfoToDisplay.value
                if (update != null) {
                    // For a forced update the dialog cannot be closed: outside taps are ignored,
                    // no dismiss button is shown, and the download button leaves it open.
                    AlertDialog(
                        onDismissRequest = { 
                            if (!update.forceUpdate) updateInfoToDisplay.value = null 
                        },
                        confirmButton = {
                            Button(
                                onClick = {
                                    try {
                                        // Opens downloadUrl with whatever app handles ACTION_VIEW.
                                        // If no app can handle it, startActivity throws, and the
                                        // catch shows a toast instead.
                                        val intent = android.content.Intent(
                                            android.content.Intent.ACTION_VIEW,
                                            android.net.Uri.parse(update.downloadUrl)
                                        )
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        Toast.makeText(this@MainActivity, "Gagal membuka link pengunduhan", Toast.LENGTH_SHORT).show()
                                    }
                                    if (!update.forceUpdate) updateInfoToDisplay.value = null
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = C.Orange)
                            ) {
                                Text(L.get("unduh_sekarang"), fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                            }
                        },
                        dismissButton = {
                            if (!update.forceUpdate) {
                                // This button is rendered only when the update is optional.
                                OutlinedButton(
                                    onClick = { updateInfoToDisplay.value = null },
                                    border = BorderStroke(1.dp, C.Paper.copy(alpha = 0.2f))
                                ) {
                                    Text(L.get("nanti_saja"), color = C.Paper, fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                                }
                            }
                        },
                        title = {
                            Text(
                                text = if (update.forceUpdate) "PEMBARUAN APLIKASI DIPAKSA" else L.get("pembaruan_aplikasi"),
                                color = C.Paper,
                                fontSize = 18.sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                            )
                        },
                        text = {
                            Column {
                                // The dialog shows the latestVersion string, while the comparison
                                // in the update check uses the integer latestVersionCode.
                                Text(
                                    text = "Versi terbaru Brilezo Kit v${update.latestVersion} sudah dirilis:",
                                    color = C.Paper,
                                    fontSize = 13.sp
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                Text(
                                    text = update.changelog,
                                    color = C.Paper.copy(alpha = 0.8f),
                                    fontSize = 13.sp,
                                    lineHeight = 18.sp
                                )
                            }
                        },
                        containerColor = Color(0xFF141414)
                    )
                }
            }
        }
    }

    /**
     * A new intent sent to the running activity is routed like the launch intent. setIntent makes
     * later getIntent calls return it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIncomingIntent(intent)
    }

    private fun handleIncomingIntent(intent: Intent?) {
        // The comparison with true also covers a null intent, where the safe call yields null.
        if (intent?.getBooleanExtra("OPEN_RIOT_REAUTH", false) == true) {
            openRiotReauthRequested.value = true
        }
        val data = intent?.data
        if (data != null && data.scheme == "brilezo" && data.host == "auth") {
            val token = data.getQueryParameter("token")
            val error = data.getQueryParameter("error")
            
            // The error text from the link is shown as-is in a long toast.
            if (!error.isNullOrEmpty()) {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show()
                return
            }

            // An empty or missing token leaves the current incomingTokenState untouched.
            if (!token.isNullOrEmpty()) {
                incomingTokenState.value = token
            }
        }
    }

    /**
     * Sets up two kinds of sync work, and both run only while a network is connected.
     */
    private fun setupBackgroundWorker() {
        try {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Repeats the BrilezoSyncWorker every hour.
            val syncRequest = PeriodicWorkRequestBuilder<BrilezoSyncWorker>(1, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build()

            // KEEP means a later call finds the named work already queued and leaves its schedule
            // alone instead of replacing it.
            WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                "BrilezoPeriodicSync",
                ExistingPeriodicWorkPolicy.KEEP,
                syncRequest
            )

            // Also execute an immediate sync
            val oneTimeRequest = OneTimeWorkRequestBuilder<BrilezoSyncWorker>()
                .setConstraints(constraints)
                .build()
            // This one-time request is not unique, so each call to onCreate queues another
            // immediate sync run.
            WorkManager.getInstance(this).enqueue(oneTimeRequest)

        } catch (e: Exception) {
        }
    }
}
