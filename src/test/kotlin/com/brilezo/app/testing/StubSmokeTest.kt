package com.brilezo.app.testing

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.data.RiotNotRegisteredException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

// Throwaway smoke test of the stubs (issue 7); deleted before finishing.
@RunWith(AndroidJUnit4::class)
class StubSmokeTest {
    @get:Rule val backend = BackendRule()

    @Test fun signInAgainstStub() = runBlocking {
        backend.createUser("ayu@example.com", "ayu", riotAccount = BackendRule.RIOT_MAIN)
        val s = BrilezoApi.login("AYU", BackendRule.PASSWORD).getOrThrow()
        assertEquals("Kirana", s.riotGameName)
        assertEquals(4, s.storefrontOffers.size)
        assertEquals(2, s.matchesList.size)
        assertEquals("Email/username atau password salah.", BrilezoApi.login("ayu", "x").exceptionOrNull()?.message)
        assertEquals("ayu", backend.signIn(s.token).username)
        assertEquals(s.token, backend.savedUser()?.token)
        assertTrue(BrilezoApi.getLiveMatch(s.token).getOrThrow().inMatch)
        val c = URL(BrilezoApi.RIOT_AUTH_URL).openConnection() as HttpsURLConnection
        c.instanceFollowRedirects = false
        c.setRequestProperty("Cookie", "ssid=" + backend.riotSsid(BackendRule.RIOT_SPARE))
        assertEquals(303, c.responseCode)
        val e = BrilezoApi.riotLogin(c.getHeaderField("Location")).exceptionOrNull()
        assertEquals("Bayu", (e as RiotNotRegisteredException).riotGameName)
    }
}
