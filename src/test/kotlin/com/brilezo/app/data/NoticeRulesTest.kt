package com.brilezo.app.data

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilezo.app.testing.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** SessionManager's limits on the background notices. */
@RunWith(AndroidJUnit4::class)
class NoticeRulesTest {
    @get:Rule val backend = BackendRule()
    private val sessions by lazy { SessionManager(backend.context) }

    private fun postedTexts() = shadowOf(backend.context.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) }.sortedBy { it }

    @Test fun favouriteInTheStoreIsAnnouncedOnceADayPerOffer() {
        val vandal = StoreSkin(uuid = "u1", name = "Prime Vandal", cost = 1775)
        val sheriff = StoreSkin(uuid = "u2", name = "Reaver Sheriff", cost = 875)
        val store = listOf(vandal, sheriff, StoreSkin(uuid = "u3", name = "Ion Phantom"))
        sessions.saveFavoriteSkins(listOf(vandal), 7)
        repeat(2) { sessions.checkFavoriteStoreAlert(store, backend.context, 7) }
        assertEquals(listOf("Prime Vandal tersedia hari ini seharga 1775 VP."), postedTexts())

        // A favourite matching by name only (another id, other case) gets its own notice, once.
        backend.context.getSystemService(NotificationManager::class.java)!!.cancelAll()
        sessions.saveFavoriteSkins(listOf(vandal, StoreSkin(uuid = "x9", name = "reaver sheriff")), 7)
        repeat(2) { sessions.checkFavoriteStoreAlert(store, backend.context, 7) }
        assertEquals(listOf("Reaver Sheriff tersedia hari ini seharga 875 VP."), postedTexts())

        // Another account's favourites are announced on their own.
        sessions.saveFavoriteSkins(listOf(vandal), 8)
        sessions.checkFavoriteStoreAlert(store, backend.context, 8)
        assertEquals(2, postedTexts().size)
    }

    @Test fun riotReauthNoticeAtMostEverySixHours() {
        assertTrue(sessions.shouldNotifyRiotReauth(5))
        assertFalse(sessions.shouldNotifyRiotReauth(5))
        assertTrue(sessions.shouldNotifyRiotReauth(6))
        // Move account 5's last notice back in time (SessionManager's own key).
        val prefs = backend.context.getSharedPreferences("brilezo_app_prefs", Context.MODE_PRIVATE)
        val sixHours = 6 * 60 * 60 * 1000L
        prefs.edit().putLong("riot_reauth_notif_time_5", System.currentTimeMillis() - sixHours + 60_000).commit()
        assertFalse(sessions.shouldNotifyRiotReauth(5))
        prefs.edit().putLong("riot_reauth_notif_time_5", System.currentTimeMillis() - sixHours - 60_000).commit()
        assertTrue(sessions.shouldNotifyRiotReauth(5))
    }
}
