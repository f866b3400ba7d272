/*
 * Checks the background sync end to end: it launches MainActivity, moves it to CREATED so
 * AppForegroundTracker reports the app as hidden, expires the Riot session on the backend, and
 * then runs the one enqueued work that is not the unique periodic sync. It polls that work until
 * it finishes and expects SUCCEEDED. It then expects three results: the saved session now carries
 * the expired Riot token, one notification shows the changelog seeded in the rule, and another
 * notification's content intent asks to open Riot re-authentication.
 */
package com.brilezo.app.data

import android.app.Notification
import android.app.NotificationManager
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import com.brilezo.app.MainActivity
import com.brilezo.app.testing.BackendRule
import com.brilezo.app.util.AppForegroundTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The sync MainActivity enqueues refreshes the saved session and, in the background, notifies. */
@RunWith(AndroidJUnit4::class)
class SyncWorkerTest {
    /**
     * The seed runs before each test, after BackendRule has reset the backend. Both notification
     * checks depend on 99 being newer than the app's own version code.
     */
    @get:Rule val backend = BackendRule {
        signIn(createUser("wulan@example.com", "wulan", riotAccount = BackendRule.RIOT_MAIN))
        setLatestVersion(99, changelog = "Perbaikan toko.")
    }

    @Test fun syncInTheBackgroundSavesTheSessionAndNotifies() {
        val context = backend.context
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            assertTrue(AppForegroundTracker.isInForeground())
            scenario.moveToState(Lifecycle.State.CREATED) // the app leaves the screen
            assertFalse(AppForegroundTracker.isInForeground())
            // The expiry is set only on the backend, after launch, so the session saved at sign-in
            // still shows a live token until the sync refreshes it.
            backend.expireRiotSession(BackendRule.RIOT_MAIN)

            val workManager = WorkManager.getInstance(context)
            // The periodic sync is unique work under this name. Its ids are excluded so that the
            // single other ENQUEUED work is the one-off sync. single throws if there are zero or
            // several candidates.
            val periodic = workManager.getWorkInfosForUniqueWork("BrilezoPeriodicSync").get().map { it.id }
            assertEquals(1, periodic.size)
            val sync = workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
                .single { it.id !in periodic }.id
            // The test driver exists only because BackendRule initialised the test WorkManager.
            // Until its constraints are marked as met, the work stays ENQUEUED.
            WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(sync)
            var state = workManager.getWorkInfoById(sync).get()!!.state
            // Polls at most 200 × 50 ms, about 10 s. If the work never finishes, state stays
            // unfinished and the assertion below fails.
            for (i in 0 until 200) {
                if (state.isFinished) break
                Thread.sleep(50)
                state = workManager.getWorkInfoById(sync).get()!!.state
            }
            assertEquals(WorkInfo.State.SUCCEEDED, state)

            assertTrue(backend.savedUser()!!.riotTokenExpired)
            // Keyed by title. getValue throws when a title is missing, and if two notifications
            // share a title only the last one is kept.
            val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
                .associateBy { it.extras.getString(Notification.EXTRA_TITLE) }
            assertEquals("Perbaikan toko.", posted.getValue("Pembaruan Aplikasi").extras.getString(Notification.EXTRA_TEXT))
            val riot = posted.getValue("Sesi Riot berakhir")
            assertTrue(shadowOf(riot.contentIntent).savedIntent.getBooleanExtra("OPEN_RIOT_REAUTH", false))
        }
    }
}
