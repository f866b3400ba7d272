package com.brilezo.app.data

import android.os.Looper
import android.webkit.CookieManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilezo.app.testing.BackendRule
import com.brilezo.app.util.RiotSilentTokenRefresher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** BrilezoApi against the replacement backend: the refusals no UI test meets, and the silent Riot refresh. */
@RunWith(AndroidJUnit4::class)
class BrilezoApiTest {
    @get:Rule val backend = BackendRule()

    @Test fun callsSayWhyTheyRefuse() = runBlocking {
        assertTrue(BrilezoApi.forgotPassword("nobody").isFailure)
        assertNull(BrilezoApi.verifyCustomToken("no-such-token"))
        assertTrue(BrilezoApi.getMe("no-such-token", forceRefresh = true).isFailure)
        val token = backend.createUser("eka@example.com", "eka")
        assertTrue(BrilezoApi.linkRiot(token, "http://localhost/redirect#error=access_denied").isFailure)
    }

    @Test fun silentRiotRefreshUsesTheRiotCookiesUntilTheyAreCleared() {
        val token = backend.createUser("tari@example.com", "tari")
        CookieManager.getInstance().setCookie("https://auth.riotgames.com", "ssid=" + backend.riotSsid(BackendRule.RIOT_SPARE))
        fun refresh(): UserSession? {
            var result: Result<UserSession?>? = null
            RiotSilentTokenRefresher.refresh(backend.context, token) { result = Result.success(it) }
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (result != null) break
                Thread.sleep(50)
            }
            return result!!.getOrThrow()
        }
        assertEquals("Bayu", refresh()?.riotGameName)
        var cleared = false
        RiotSilentTokenRefresher.clearSession { cleared = true }
        assertTrue(cleared)
        assertNull(refresh())
    }
}
