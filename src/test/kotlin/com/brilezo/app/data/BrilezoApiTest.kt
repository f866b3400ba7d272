package com.brilezo.app.data

import android.os.Looper
import android.webkit.CookieManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilezo.app.testing.BackendRule
import com.brilezo.app.util.RiotSilentTokenRefresher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** BrilezoApi against the replacement backend: what each call gives back when it works and when not. */
@RunWith(AndroidJUnit4::class)
class BrilezoApiTest {
    @get:Rule val backend = BackendRule()

    @Test fun signInCallsSayWhyTheyRefuse() = runBlocking {
        val riot = BrilezoApi.riotLogin(backend.riotRedirect(BackendRule.RIOT_SPARE)).exceptionOrNull()
        assertEquals("Bayu" to "777", (riot as RiotNotRegisteredException).riotGameName to riot.riotTagLine)
        assertTrue(riot.tokenUrl.startsWith("http://localhost/redirect#access_token="))

        val google = BrilezoApi.googleNativeLogin("gita@gmail.com", "Gita Putri", "g-1", "", "id-token", true)
            .exceptionOrNull()
        assertEquals("gita@gmail.com" to "Gita Putri", (google as GoogleNotRegisteredException).email to google.name)

        assertEquals("gita@gmail.com", BrilezoApi.sendRegistrationOtp("gita@gmail.com", "gita").getOrThrow())
        backend.createUser("budi@example.com", "budi")
        assertEquals("budi@example.com", BrilezoApi.forgotPassword("budi").getOrThrow())
        assertTrue(BrilezoApi.forgotPassword("nobody").isFailure)
        assertNull(BrilezoApi.verifyCustomToken("no-such-token"))
        assertTrue(BrilezoApi.getMe("no-such-token", forceRefresh = true).isFailure)
    }

    @Test fun sessionCallsReturnTheUpdatedAccount() = runBlocking {
        val token = backend.createUser("eka@example.com", "eka")
        assertFalse(BrilezoApi.getMe(token).getOrThrow().hasRiotLinked)
        assertTrue(BrilezoApi.linkRiot(token, "http://localhost/redirect#error=access_denied").isFailure)
        val linked = BrilezoApi.linkRiot(token, backend.riotRedirect(BackendRule.RIOT_SPARE)).getOrThrow()
        assertEquals("Bayu", linked.riotGameName)
        assertEquals(token, linked.token)

        val skin = linked.storefrontOffers.first()
        assertTrue(BrilezoApi.toggleFavoriteSkin(token, skin).getOrThrow())
        assertEquals(listOf(skin.uuid), BrilezoApi.getMe(token).getOrThrow().favoriteSkins.map { it.uuid })
        assertFalse(BrilezoApi.toggleFavoriteSkin(token, skin).getOrThrow())

        assertFalse(BrilezoApi.disconnectRiot(token).getOrThrow().hasRiotLinked)
        assertTrue(BrilezoApi.changePassword(token, "salah-sandi", "baru12345").isFailure)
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
