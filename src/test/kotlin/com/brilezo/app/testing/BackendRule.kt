package com.brilezo.app.testing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import com.brilezo.stubs.StubBackend
import java.io.File
import org.json.JSONObject
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Test infrastructure: runs each test against the replacement backend in stubs/.
 * Before the test (and before rules of a higher order, e.g. the compose rule that launches
 * MainActivity) it starts the stub server once per JVM, resets its state, clears the app's
 * SharedPreferences, initializes WorkManager for tests, then runs [seed].
 * Usage: `@get:Rule(order = 0) val backend = BackendRule { signIn(createUser(...)) }`, then the
 * compose rule at order 1 (see tabs/MainTabsTest).
 */
class BackendRule(private val seed: BackendRule.() -> Unit = {}) : TestRule {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            StubBackend.start()
            StubBackend.reset()
            File(context.applicationInfo.dataDir, "shared_prefs").list()?.forEach {
                context.getSharedPreferences(it.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
            }
            WorkManagerTestInitHelper.initializeTestWorkManager(
                context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
            )
            seed()
            base.evaluate()
        }
    }

    /** Creates an account on the backend and returns its session token. */
    fun createUser(
        email: String, username: String, password: String = PASSWORD, name: String = username,
        riotAccount: String? = null
    ): String = StubBackend.createUser(email, username, password, name, riotAccount)

    /** Saves the session of [token] into the app as it does after a sign-in (SessionManager.saveUser). */
    fun signIn(token: String): UserSession {
        val user = UserSession.fromJsonObject(checkNotNull(StubBackend.me(token)) { "no session $token" }, token)
        SessionManager(context).saveUser(user)
        return user
    }

    fun savedUser(): UserSession? = SessionManager(context).getUser()

    /** The last OTP the backend e-mailed to [email] (registration, reset or deletion). */
    fun latestOtp(email: String): String = checkNotNull(StubBackend.latestOtp(email)) { "no OTP for $email" }

    fun setLatestVersion(code: Int, name: String = "9.9.9", changelog: String = "Versi baru.") =
        StubBackend.setLatestVersion(code, name, changelog)

    /** The URL Riot's sign-in redirects the browser to for [riotId], with a fresh access token. */
    fun riotRedirect(riotId: String): String = StubBackend.riotRedirectFor(riotId)

    fun riotSsid(riotId: String): String = StubBackend.riotSsid(riotId)

    fun expireRiotSession(riotId: String) = StubBackend.expireRiotSession(riotId)

    /** The user as the backend holds it (GET me's shape), or null when there is none. */
    fun backendUser(email: String): JSONObject? = StubBackend.user(email)

    companion object {
        const val PASSWORD = "rahasia123"
        const val RIOT_MAIN = "Kirana#SEA"
        const val RIOT_SPARE = "Bayu#777"
    }
}
