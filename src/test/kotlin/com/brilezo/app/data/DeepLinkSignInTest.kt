package com.brilezo.app.data

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilezo.app.MainActivity
import com.brilezo.app.testing.BackendRule
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/** The web sign-in comes back as brilezo://auth?token=… (or ?error=…). */
@RunWith(AndroidJUnit4::class)
class DeepLinkSignInTest {
    @get:Rule(order = 0) val backend = BackendRule()
    // Coroutines resume on the test scheduler (the main thread), where MainActivity shows its toast.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val compose = createEmptyComposeRule(StandardTestDispatcher())

    private fun open(link: String) = ActivityScenario.launch<MainActivity>(
        Intent(Intent.ACTION_VIEW, Uri.parse(link), backend.context, MainActivity::class.java)
    )

    @Test fun tokenLinkSignsInAndShowsTheMainTabs() {
        val token = backend.createUser("laras@example.com", "laras")
        open("brilezo://auth?token=$token").use {
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Berita").fetchSemanticsNodes().isNotEmpty() }
            assertEquals("laras", backend.savedUser()?.username)
            assertEquals(token, backend.savedUser()?.token)
        }
    }

    @Test fun errorLinkShowsTheErrorAsAToast() {
        open("brilezo://auth?error=Akun%20Google%20ditolak").use {
            compose.waitForIdle()
            assertEquals("Akun Google ditolak", ShadowToast.getTextOfLatestToast())
            assertNull(backend.savedUser())
        }
    }
}
