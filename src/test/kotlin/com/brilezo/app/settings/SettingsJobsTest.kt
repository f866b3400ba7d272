/*
 * Drives the Settings overlay through the real UI. In each test, BackendRule (order 0) first
 * resets the stub backend and the preferences. openSettings then creates and signs in an account,
 * launches MainActivity into scenario, and opens Settings. The helpers shown, waitShown, tap and
 * type work on Compose semantics nodes by substring. Results are checked on screen, on the backend
 * (backendUser), in the saved session (savedUser) and by direct logins (signsIn). Google and Riot
 * sign-ins are completed by hand: a result is fed to the activity's shadow, or a redirect is fed
 * to the dialog's WebViewClient.
 */
package com.brilezo.app.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilezo.app.MainActivity
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.data.SessionManager
import com.brilezo.app.testing.BackendRule
import com.brilezo.app.ui.L
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A signed-in person opens Settings from the News header and uses each section against
 * the replacement backend. (No size qualifier: with one, a Dialog holding a text field never
 * gets idle under Robolectric, robolectric#8460.)
 */
@RunWith(AndroidJUnit4::class)
class SettingsJobsTest {
    /**
     * Order 0 makes the backend and preference reset finish before the compose rule at order 1
     * starts.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    // Coroutines of the screens resume through the test scheduler on the main thread, as they do
    // on the main dispatcher of a device (the default unconfined one resumes them on IO threads).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Set by openSettings and replaced by the tests that relaunch. close() skips it when it is
     * still null.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun close() {
        // Back to the default language while the screen is alive, settled before it closes: a
        // closed activity can no longer lay out what is still pending.
        L.setLanguage("id")
        compose.waitForIdle()
        // Tests that never opened Settings leave scenario null, so nothing is closed.
        scenario?.close()
    }

    /**
     * substring = true lets a prefix such as "Bayu#777 (" match a row that has more text after it.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws after 20 s, which fails the test with a timeout instead of a hang.
     */
    private fun waitShown(text: String) = compose.waitUntil(20_000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(20_000) { !shown(text) }

    /**
     * Taps the last enabled clickable node showing [text] (a dialog's button comes after the
     * screen's) through its click action, so rows below the fold need no scrolling.
     */
    private fun tap(text: String) {
        // isEnabled leaves out disabled copies. Because onLast is used, a dialog's button wins
        // over a screen button with the same label, so logout and delete reuse one label for both
        // taps.
        val button = hasText(text) and hasClickAction() and isEnabled()
        compose.waitUntil(20_000) { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(button).onLast().performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * Clears the field before typing, so typing again into the same field replaces the earlier
     * value instead of appending to it.
     */
    private fun type(label: String, text: String) =
        compose.onAllNodes(hasText(label) and hasSetTextAction()).onLast().apply { performTextClearance(); performTextInput(text) }

    /** Signs the person in (as after a sign-in), starts the app and opens the Settings overlay. */
    private fun openSettings(riot: String? = null, expired: Boolean = false) {
        // The expiry is applied before signIn, because signIn builds the saved session from the
        // backend's me reply. expired=true requires riot to be non-null, or riot!! throws.
        backend.createUser(EMAIL, "ayu", riotAccount = riot).also {
            if (expired) backend.expireRiotSession(riot!!)
            backend.signIn(it)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("Settings").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Settings").onFirst().performClick()
        // The danger section's title being present is taken as the sign that the overlay has
        // opened.
        waitShown(L.sectionDanger)
    }

    /**
     * Logs in directly against the backend, bypassing the UI. isSuccess is true only when the
     * backend accepts the password.
     */
    private fun signsIn(password: String) = runBlocking { BrilezoApi.login(EMAIL, password).isSuccess }

    /**
     * Returns null when no toast has been shown.
     */
    private fun latestToast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun languageSwitchesTextsAndIsKeptAfterRestart() {
        openSettings()
        tap("Bahasa Aplikasi")
        tap("English")
        waitShown("App Language")
        assertTrue(shown("LANGUAGE") && shown("Settings") && shown("Log Out"))
        // The choice must already be stored before the restart below, which checks that it is read
        // back.
        assertEquals("en", SessionManager(backend.context).getLanguage())

        // A new process starts in Indonesian until MainActivity applies the stored language.
        L.setLanguage("id")
        // Lets pending layout settle before the activity closes, as in close().
        compose.waitForIdle()
        scenario!!.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitShown("News")
        // The test had forced "id" above, so "en" here can only come from MainActivity applying
        // the stored language.
        assertEquals("en", L.lang)
    }

    @Test
    fun googleAccountLinked() {
        openSettings()
        assertTrue(shown(L.googleUnlinked))
        tap("Hubungkan Akun Google")
        compose.waitForIdle()
        // While the picker is open the button can't open a second one; a cancel only says so.
        assertTrue(compose.onAllNodes(hasText("Hubungkan Akun Google") and isEnabled()).fetchSemanticsNodes().isEmpty())
        // Each call drains the activity's started-for-result intents, so a second call sees only
        // the new picker.
        var started = googleSignInStarted()
        scenario!!.onActivity { activity ->
            val shadow = shadowOf(activity)
            // The picker's cancellation is delivered as a Status under googleSignInStatus.
            val cancelled = Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))
            shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, cancelled)
            // Drains every plain started activity. A cancel must not have opened any ACTION_VIEW
            // intent.
            assertFalse(Intent.ACTION_VIEW in generateSequence { shadow.nextStartedActivity }.map { it.action }.toList())
        }
        assertEquals("Batal memilih akun Google.", latestToast())
        // The button has to be enabled again after the cancel, or tap would time out here.
        tap("Hubungkan Akun Google")
        compose.waitForIdle()
        started = googleSignInStarted()
        scenario!!.onActivity { activity ->
            val shadow = shadowOf(activity)
            // The account handed back is parsed from this JSON. Its e-mail differs from the
            // account's own, which the screen must still show.
            val account = GoogleSignInAccount.zab(
                """{"id":"g-ayu","tokenId":"id-token","email":"ayu.g@gmail.com","displayName":"Ayu G",
                   "expirationTime":4102444800,"obfuscatedIdentifier":"o-ayu","grantedScopes":[]}"""
            )
            shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        }
        waitShown("Tertaut ($EMAIL)")
        assertTrue(shown(L.statusLinked))
        // The link must be recorded both on the backend and in the saved session.
        assertTrue(backend.backendUser(EMAIL)!!.getBoolean("google_linked"))
        assertTrue(backend.savedUser()!!.googleLinked)
    }

    /**
     * The Google picker the tap started, once the link's sign-out has finished and started it;
     * the start's notification-permission request may come first.
     */
    private fun googleSignInStarted(): ShadowActivity.IntentForResult {
        var started: ShadowActivity.IntentForResult? = null
        // Polls on the main thread through onActivity. Permission-request intents before the
        // picker are consumed and dropped. If none is found yet, started stays null and the poll
        // repeats.
        compose.waitUntil(20_000) {
            scenario!!.onActivity { activity ->
                started = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                    .firstOrNull { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
            }
            started != null
        }
        // waitUntil returns only after started was set, and otherwise it throws.
        return started!!
    }

    /** Riot's sign-in page in the dialog's WebView redirects with the tokens for [riotId]. */
    private fun riotRedirects(riotId: String) {
        compose.waitForIdle()
        // Searches the newest dialog's view tree. The call fails if no WebView is found.
        val webView = findWebView(ShadowDialog.getLatestDialog().window!!.decorView) ?: error("no WebView")
        // The WebView must have loaded the Riot sign-in URL before the redirect is simulated.
        assertEquals(BrilezoApi.RIOT_AUTH_URL, shadowOf(webView).lastLoadedUrl)
        // A fake main-frame redirect to the backend's redirect URL, which carries a fresh access
        // token for riotId.
        val redirect = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(backend.riotRedirect(riotId))
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the app's client took over the URL instead of letting the WebView load it,
        // which is where it reads the tokens.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, redirect))
    }

    /**
     * Depth-first search that returns the first WebView found, or null when there is none.
     */
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findWebView(g.getChildAt(it)) } }

    @Test
    fun riotAccountLinkedThroughTheSignInWebView() {
        openSettings()
        assertTrue(shown(L.riotReqNote))
        tap("Masuk dengan Riot Games")
        // No account is linked to RIOT_SPARE here, so the backend's one-owner-per-Riot-account
        // check does not refuse the link.
        riotRedirects(BackendRule.RIOT_SPARE)
        waitShown("Bayu#777 (")
        assertTrue(shown(L.statusActive))
        assertTrue(backend.savedUser()!!.hasRiotLinked)
        // The backend keeps the part of the Riot id before '#' as riot_game_name.
        assertEquals("Bayu", backend.backendUser(EMAIL)!!.getString("riot_game_name"))
    }

    @Test
    fun expiredRiotSessionReSynced() {
        // The session is saved already flagged as expired, so the resync notice shows on open.
        openSettings(BackendRule.RIOT_MAIN, expired = true)
        assertTrue(shown("Sesi Perlu Disinkronkan"))
        tap("Sambungkan Ulang Sesi Riot Sekarang")
        // The same Riot account is redirected again, and the backend clears riotExpired when that
        // account is linked or signed in with.
        riotRedirects(BackendRule.RIOT_MAIN)
        waitShown(L.statusActive)
        assertFalse(shown("Sesi Perlu Disinkronkan"))
        assertFalse(backend.savedUser()!!.riotTokenExpired)
    }

    @Test
    fun riotAccountDisconnected() {
        openSettings(BackendRule.RIOT_MAIN)
        waitShown("Kirana#SEA (")
        // The first tap opens a confirmation dialog. The account is disconnected only when its
        // button is tapped.
        tap(L.riotDisconnectBtn)
        waitShown("Putuskan Akun Riot?")
        tap("Putuskan")
        waitShown(L.riotReqNote)
        assertFalse(shown("Kirana#SEA ("))
        assertFalse(backend.backendUser(EMAIL)!!.getBoolean("has_riot_linked"))
        assertFalse(backend.savedUser()!!.hasRiotLinked)
    }

    @Test
    fun versionShownAndNewerBuildOffered() {
        openSettings()
        waitShown("BrileZo v1.0")
        tap("Periksa Pembaruan")
        // Just after the reset, the backend reports no newer version. The toast appears
        // asynchronously, so it is polled.
        compose.waitUntil(20_000) { latestToast() == "Versi v1.0 sudah yang terbaru." }

        // For the dialog to be offered, version code 7 must be newer than the app's own.
        backend.setLatestVersion(7, "2.3.0", "Toko malam diperbaiki.")
        tap("Periksa Pembaruan")
        waitShown("Toko malam diperbaiki.")
        assertTrue(shown("v2.3.0"))
        // Dismisses the update dialog, and waitGone checks that it closed.
        tap(L.get("nanti_saja"))
        waitGone("Toko malam diperbaiki.")
    }

    @Test
    fun passwordChangedWithTheCurrentOne() {
        openSettings()
        type("Password lama", BackendRule.PASSWORD)
        type("Password baru", NEW_PASSWORD)
        type("Konfirmasi password baru", NEW_PASSWORD)
        tap("Simpan Password Baru")
        compose.waitUntil(20_000) { latestToast() == "Password berhasil diubah." }
        assertTrue(signsIn(NEW_PASSWORD))
        // The old password must now be refused as well, to prove it was replaced and not simply
        // added.
        assertFalse(signsIn(BackendRule.PASSWORD))
    }

    @Test
    fun passwordChangedWithAnOtpWhenTheCurrentOneIsForgotten() {
        openSettings()
        tap("Lupa password lama?")
        waitShown("Mode Lupa Password")
        compose.waitUntil(20_000) { latestToast() == "Kode OTP telah dikirim ke $EMAIL." }
        // The stub logs OTPs instead of sending mail. latestOtp returns the last code issued for
        // this address.
        type("Kode OTP", backend.latestOtp(EMAIL))
        type("Password baru", NEW_PASSWORD)
        type("Konfirmasi password baru", NEW_PASSWORD)
        tap("Simpan Password Baru")
        // After success, the form returns to its normal mode, which shows the current-password
        // field again.
        waitShown("Password lama")
        assertTrue(signsIn(NEW_PASSWORD))
    }

    @Test
    fun mismatchedOrWeakNewPasswordsAndAWrongCurrentOneAreRefused() {
        openSettings()
        type("Password lama", BackendRule.PASSWORD)
        type("Password baru", NEW_PASSWORD)
        type("Konfirmasi password baru", "Lain#2026x")
        tap("Simpan Password Baru")
        waitShown("Konfirmasi password baru tidak cocok.")

        // The confirmation still holds the other value. This step therefore expects the strength
        // rule to be reported ahead of the mismatch.
        type("Password baru", "lemahsekali")
        tap("Simpan Password Baru")
        waitShown("wajib mengandung huruf kapital")

        type("Password lama", "bukan-ini")
        type("Password baru", NEW_PASSWORD)
        type("Konfirmasi password baru", NEW_PASSWORD)
        tap("Simpan Password Baru")
        waitShown("Password lama salah.")
        // The refused attempts must leave the original password working.
        assertTrue(signsIn(BackendRule.PASSWORD))
    }

    @Test
    fun logoutLeadsToWelcomeAndStaysAfterRestart() {
        openSettings(BackendRule.RIOT_MAIN)
        tap(L.logoutBtn)
        waitShown("Keluar dari akun?")
        // Same label as the button that opened the dialog. tap takes the last node, so this tap
        // hits the dialog's button.
        tap(L.logoutBtn)
        waitShown("Start")
        assertNull(backend.savedUser())

        scenario!!.close()
        // A fresh launch must stay on the welcome screen, since no saved session is left.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitShown("Start")
    }

    /** Opens the delete dialog and has the OTP e-mailed; returns it. */
    private fun requestDeleteOtp(): String {
        tap(L.deleteAccountBtn)
        waitShown("Hapus akun permanen?")
        tap("KIRIM KODE OTP HAPUS AKUN")
        // The resend label appears only after the first code was sent. Only then is latestOtp
        // read.
        waitShown("KIRIM ULANG KODE OTP")
        return backend.latestOtp(EMAIL)
    }

    @Test
    fun accountDeletedWithTheEmailedOtp() {
        openSettings()
        type("OTP", requestDeleteOtp())
        // The dialog's confirm button shares this label and comes last, so tap hits it.
        tap(L.deleteAccountBtn)
        waitShown("Start")
        assertNull(backend.backendUser(EMAIL))
        assertNull(backend.savedUser())
        assertFalse(signsIn(BackendRule.PASSWORD))
    }

    @Test
    fun wrongDeleteOtpKeepsTheAccount() {
        openSettings()
        val otp = requestDeleteOtp()
        // Picks a six-digit code that always differs from the issued one.
        type("OTP", if (otp == "000000") "111111" else "000000")
        tap(L.deleteAccountBtn)
        waitShown("Kode OTP salah atau kedaluwarsa.")
        // The dialog stays open after the refusal.
        assertTrue(shown("Hapus akun permanen?"))
        assertTrue(signsIn(BackendRule.PASSWORD))
    }

    companion object {
        /**
         * Shared by openSettings, signsIn and the OTP lookups, so all of them act on the same
         * account.
         */
        const val EMAIL = "ayu@example.com"
        const val NEW_PASSWORD = "Baru#2026x"
    }
}
