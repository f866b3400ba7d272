package com.brilezo.app.data

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilezo.app.BuildConfig
import com.brilezo.app.MainActivity
import com.brilezo.app.testing.BackendRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The start checks the backend for a newer version code and offers the download. */
@RunWith(AndroidJUnit4::class)
class StartUpdateTest {
    @get:Rule(order = 0) val backend = BackendRule {
        setLatestVersion(BuildConfig.VERSION_CODE + 1, name = "2.4.0", changelog = "Night Market kembali.")
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun newerVersionOnTheBackendShowsTheUpdateDialog() {
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Versi terbaru Brilezo Kit v2.4.0 sudah dirilis:").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Night Market kembali.").assertExists()
        compose.onNodeWithText("UNDUH SEKARANG").assertExists()
    }
}
