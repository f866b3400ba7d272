package com.brilezo.app.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilezo.app.MainActivity
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.testing.BackendRule
import com.brilezo.app.ui.L
import com.brilezo.app.ui.Tab
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * From a first start (Welcome), a person signs in each way, registers and resets a
 * password on the sign-in screen, against the replacement backend.
 */
@RunWith(AndroidJUnit4::class)
class SignInJobsTest {
    @get:Rule(order = 0) val backend = BackendRule {
        createUser(AYU, "ayu", riotAccount = BackendRule.RIOT_MAIN)
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    // While the clock is held (landsOnMainTabs), each look lets one frame pass.
    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        if (!compose.mainClock.autoAdvance) compose.mainClock.advanceTimeByFrame()
        shown(text)
    }
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun type(label: String, text: String) =
        compose.onNodeWithText(label).apply { performTextClearance(); performTextInput(text) }

    /** Welcome's start button opens the sign-in screen. */
    private fun openSignIn() {
        waitFor("Start")
        compose.onNodeWithText("Start").performClick()
        waitFor(L.authLoginTitle)
    }

    /**
     * After [submit], Thanks (welcome back, or joined for a new account), then the main tabs. The
     * clock is held once the request is out, so Thanks' 2.4 s are not skipped in one wait.
     */
    private fun landsOnMainTabs(joined: Boolean, username: String, submit: () -> Unit) {
        submit()
        compose.mainClock.autoAdvance = false
        waitFor(if (joined) "Terima kasih telah bergabung di" else "Selamat datang kembali di")
        compose.mainClock.autoAdvance = true
        waitFor(Tab.Matches.label)
        assertEquals(username, backend.savedUser()?.username)
    }

    @Test
    fun welcomeLeadsToSignIn() {
        openSignIn()
        assertTrue(shown(L.authIdentity) && shown(L.authPassword) && shown(L.authLoginBtn))
    }

    @Test
    fun signInWithPassword() {
        openSignIn()
        type(L.authIdentity, "ayu")
        type(L.authPassword, "salah-sekali")
        click(L.authLoginBtn)
        waitFor("Email/username atau password salah.")
        assertEquals(null, backend.savedUser())

        type(L.authPassword, BackendRule.PASSWORD)
        landsOnMainTabs(joined = false, username = "ayu") { click(L.authLoginBtn) }
    }

    @Test
    fun registerWithEmailedOtp() {
        openSignIn()
        click(L.authToRegister)
        waitFor(L.authRegisterTitle)
        type(L.authEmail, "budi@example.com")
        type(L.authUsername, "budi")
        type(L.authPassword, "budi-rahasia")
        click(L.authSendOtpBtn)
        waitFor(L.authVerifyTitle)

        val code = backend.latestOtp("budi@example.com")
        type(L.authOtpCode, if (code == "000000") "111111" else "000000")
        click(L.authVerifyBtn)
        waitFor("Kode OTP salah atau kedaluwarsa.")

        type(L.authOtpCode, code)
        landsOnMainTabs(joined = true, username = "budi") { click(L.authVerifyBtn) }
        assertEquals("budi", backend.backendUser("budi@example.com")?.getString("username"))
    }

    @Test
    fun forgotPasswordThenSignInWithTheNewOne() {
        openSignIn()
        click(L.authForgotLink)
        waitFor(L.authForgotTitle)
        type(L.authIdentity, "ayu")
        click(L.authSendOtpBtn)
        waitFor(L.authVerifyTitle)
        type(L.authOtpCode, backend.latestOtp(AYU))
        click(L.authVerifyBtn)
        waitFor(L.authNewPasswordTitle)
        type(L.authNewPassword, "baru-456")
        type(L.authConfirmPassword, "baru-456")
        click(L.authSavePasswordBtn)

        // Back on LOGIN with the account's e-mail filled in: the old password no longer signs in.
        waitFor(L.authLoginTitle)
        waitFor(AYU)
        type(L.authPassword, BackendRule.PASSWORD)
        click(L.authLoginBtn)
        waitFor("Email/username atau password salah.")
        type(L.authPassword, "baru-456")
        landsOnMainTabs(joined = false, username = "ayu") { click(L.authLoginBtn) }
    }

    /** The Google account picker answers as Play services would: the account in the result. */
    private fun pickGoogleAccount(email: String, name: String) {
        click(L.authGoogleBtn)
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        // Besides the start's notification-permission request, the picker was started.
        val started = generateSequence { activity.nextStartedActivityForResult }
            .first { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
        val account = GoogleSignInAccount.zab(
            """{"id":"g-$email","tokenId":"id-token","email":"$email","displayName":"$name",
               "expirationTime":4102444800,"obfuscatedIdentifier":"o-$email","grantedScopes":[]}"""
        )
        compose.runOnUiThread {
            activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        }
    }

    @Test
    fun googleSignInOfAKnownAccount() {
        openSignIn()
        landsOnMainTabs(joined = false, username = "ayu") { pickGoogleAccount(AYU, "Ayu Lestari") }
    }

    @Test
    fun googleSignInOfAnUnknownAccountLeadsToRegistration() {
        openSignIn()
        pickGoogleAccount("citra@gmail.com", "Citra Dewi")
        waitFor(L.authVerifyTitle)
        type(L.authOtpCode, backend.latestOtp("citra@gmail.com"))
        landsOnMainTabs(joined = true, username = "citradewi") { click(L.authVerifyBtn) }
    }

    /** The Riot sign-in page; its redirect (http://localhost/redirect#access_token=…) goes to [redirect]. */
    private fun openRiotPage(): WebView {
        click(L.authRiotBtn)
        compose.waitForIdle()
        val webView = findWebView(ShadowDialog.getLatestDialog().window!!.decorView) ?: error("no WebView")
        assertEquals(BrilezoApi.RIOT_AUTH_URL, shadowOf(webView).lastLoadedUrl)
        return webView
    }

    @Suppress("DEPRECATION")
    private fun redirect(webView: WebView, riotId: String) =
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, backend.riotRedirect(riotId)))

    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findWebView(g.getChildAt(it)) } }

    @Test
    fun riotSignInOfALinkedAccount() {
        openSignIn()
        val page = openRiotPage()
        landsOnMainTabs(joined = false, username = "ayu") { redirect(page, BackendRule.RIOT_MAIN) }
    }

    @Test
    fun riotSignInOfAnUnlinkedAccountLeadsToRegistration() {
        openSignIn()
        redirect(openRiotPage(), BackendRule.RIOT_SPARE)
        // REGISTER, the username taken from the Riot name, the Riot account waiting to be linked.
        waitFor(L.authRegisterTitle)
        waitFor("bayu")
        // An ordinary error (a taken e-mail) gets no close button: only the Riot notice's drops the account.
        type(L.authEmail, AYU)
        click(L.authSendOtpBtn)
        waitFor("Email sudah terdaftar.")
        assertEquals(1, compose.onAllNodesWithContentDescription(L.authClose).fetchSemanticsNodes().size)
        type(L.authEmail, "bayu@example.com")
        click(L.authSendOtpBtn)
        waitFor(L.authVerifyTitle)
        type(L.authOtpCode, backend.latestOtp("bayu@example.com"))
        landsOnMainTabs(joined = true, username = "bayu") { click(L.authVerifyBtn) }
        assertTrue(backend.backendUser("bayu@example.com")!!.getBoolean("has_riot_linked"))
    }

    private companion object {
        const val AYU = "ayu@example.com"
    }
}
