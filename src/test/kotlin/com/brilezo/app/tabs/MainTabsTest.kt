package com.brilezo.app.tabs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilezo.app.MainActivity
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.data.StoreSkin
import com.brilezo.app.testing.BackendRule
import com.brilezo.app.ui.L
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The main tabs as a person uses them: signed in with a Riot-linked account
 * (Kirana#SEA of the replacement backend), MainActivity opens on the tabs.
 * A tall screen keeps every list row composed.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class MainTabsTest {
    private lateinit var token: String

    @get:Rule(order = 0) val backend = BackendRule {
        token = createUser(EMAIL, "ayu", riotAccount = BackendRule.RIOT_MAIN)
        signIn(token)
    }
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitShown(text: String) = compose.waitUntil(15_000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(15_000) { !shown(text) }
    private fun assertShown(vararg texts: String) = texts.forEach { compose.onAllNodesWithText(it).onFirst().assertExists() }

    /** Opens a tab through the bottom bar (its label is the last node with that text). */
    private fun openTab(label: String) {
        waitShown(label)
        compose.onAllNodesWithText(label).onLast().performClick()
    }

    private fun backendFavourites() = backend.backendUser(EMAIL)!!.getJSONArray("favorite_skins")

    @Test
    fun newsFeedFilteredByCategoryAndArticleOpened() = ActivityScenario.launch(MainActivity::class.java).use {
        waitShown("Patch Notes 10.10")
        assertShown("VCT Masters Bangkok: Jadwal Playoff", "Night Market Kembali", "Event Pass: Festival Musim Semi")

        // The first "Esports" is the chip in the filter row; the cards carry the category too.
        compose.onAllNodesWithText("Esports").onFirst().performClick()
        waitGone("Patch Notes 10.10")
        assertShown("VCT Masters Bangkok: Jadwal Playoff")
        assertEquals(false, shown("Night Market Kembali"))

        compose.onNodeWithText("VCT Masters Bangkok: Jadwal Playoff").performClick()
        waitShown("Babak playoff dimulai Jumat dengan format eliminasi ganda.")
        assertShown("30 April 2025 • VCT Pacific", "Baca Selengkapnya (Riot Games)")
        // A tap on the article's text inside the modal does not reach the backdrop.
        compose.onNodeWithText("Babak playoff dimulai Jumat dengan format eliminasi ganda.").performClick()
        assertShown("Babak playoff dimulai Jumat dengan format eliminasi ganda.")
        compose.onNodeWithText("Tutup Artikel").performClick()
        waitGone("Babak playoff dimulai Jumat dengan format eliminasi ganda.")
    }

    @Test
    fun dailyOffersShownAndFavouriteKeptAfterRestart() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openTab(L.headerShop)
            waitShown("Prime Vandal")
            assertShown("Kirana's Daily Store", "Glitchpop Phantom", "Oni Sheriff", "Aero Spectre")
            // The offers come in the backend's order; the first star is Prime Vandal's.
            compose.onAllNodesWithContentDescription("Wishlist").onFirst().performClick()
            compose.waitUntil(15_000) { backendFavourites().length() == 1 }
            assertEquals("Prime Vandal", backendFavourites().getJSONObject(0).getString("name"))
            // A bundle carries the backend's own tier.
            compose.onNodeWithText(L.subTabBundles).performClick()
            waitShown("ULTRA")
            assertShown("Prime Collection")
        }
        assertEquals(listOf("Prime Vandal"), backend.savedUser()!!.favoriteSkins.map { it.name })

        // Restart: the favourite is still there, and the Profile wishlist marks it as in today's store.
        ActivityScenario.launch(MainActivity::class.java).use {
            openTab(L.headerProfile)
            waitShown("Prime Vandal")
            assertShown("TERSEDIA DI STORE!")
        }
    }

    @Test
    fun matchHistoryWithDetailAndLiveMatchTeams() = ActivityScenario.launch(MainActivity::class.java).use {
        openTab(L.headerMatches)
        waitShown("Ascent")
        // score_won/score_lost of the first match, the plain score of the second.
        assertShown("Bind", "VICTORY", "DEFEAT", "13 - 9", "10 - 13", "+21 RR", "-15 RR")

        compose.onNodeWithText("Ascent").performClick()
        waitShown("Hiro#JP1")
        assertShown("Raka#ID7", "MATCH MVP", "TEAM MVP", "24 / 12 / 5")
        compose.onNodeWithText("Tutup").performClick()
        waitGone("Hiro#JP1")

        compose.onNodeWithText(L.subTabLive).performClick()
        waitShown("Haven")
        assertShown("SEDANG BERMAIN", "ALLY TEAM", "ENEMY TEAM", "Raka#ID7", "Hiro#JP1", "Jett • Duelist • Lv 142")
        // The incognito enemy is shown under the backend's name for him.
        assertShown("Omen • Controller • Lv 1", "Player")
        // A refresh asks the backend again: once Riot is unlinked, its refusal shows over the kept match.
        runBlocking { BrilezoApi.disconnectRiot(token).getOrThrow() }
        compose.onNodeWithContentDescription("Refresh").performClick()
        waitShown("Akun Riot belum terhubung.")
        assertShown("Haven")
    }

    @Test
    fun liveMatchIdleUntilScanned() {
        val spare = backend.createUser("bayu@example.com", "bayu", riotAccount = BackendRule.RIOT_SPARE)
        backend.signIn(spare)
        ActivityScenario.launch(MainActivity::class.java).use {
            openTab(L.headerMatches)
            waitShown("Belum ada riwayat match.")
            compose.onNodeWithText(L.subTabLive).performClick()
            waitShown("Bayu tidak sedang bermain.")
            assertShown("Tidak Ada Match Aktif")
            // A new scan asks the backend again: once Riot is unlinked, its refusal shows.
            runBlocking { BrilezoApi.disconnectRiot(spare).getOrThrow() }
            compose.onNodeWithText("Scan Now").performClick()
            waitShown("Akun Riot belum terhubung.")
        }
    }

    @Test
    fun inventoryFilteredByWeapon() = ActivityScenario.launch(MainActivity::class.java).use {
        openTab(L.headerInventory)
        waitShown("Reaver Operator")
        assertShown("4 Skins", "Sovereign Ghost", "Elderflame Knife", "Magepunk Bulldog")

        compose.onNodeWithText("Melee").performClick()
        waitGone("Reaver Operator")
        assertShown("Elderflame Knife")
        assertEquals(false, shown("Sovereign Ghost"))

        compose.onNodeWithText("Vandal").performClick()
        waitShown("Tidak Ada Skin Vandal")
        assertEquals(false, shown("Elderflame Knife"))
    }

    @Test
    fun leaderboardForChosenRegionMarksOwnRow() = ActivityScenario.launch(MainActivity::class.java).use {
        openTab(L.headerRank)
        // ap (the default region) from the backend: Kirana's own row is marked.
        waitShown("Immortal 3 • 88 Menang")
        assertShown("Jemkin#RRQ", "primmie#TLN", "KAMU", "Menampilkan Top permainan dari total 4 Players")
        assertEquals(false, shown("T1A PeGasus#0912"))

        compose.onNodeWithText("NA (Amerika)").performClick()
        waitShown("TenZ#SEN")
        waitGone("Jemkin#RRQ")
        assertEquals(false, shown("KAMU"))
    }

    @Test
    fun favouriteRemovedInProfileIsGoneOnBackend() {
        runBlocking {
            BrilezoApi.toggleFavoriteSkin(token, StoreSkin(uuid = "a1f00001-0000-4000-8000-000000000002", name = "Reaver Operator", weapon = "Operator")).getOrThrow()
        }
        backend.signIn(token)
        ActivityScenario.launch(MainActivity::class.java).use {
            openTab(L.headerProfile)
            waitShown("Reaver Operator")
            assertShown("Kirana#SEA", "Diamond 2 (64 RR)", "2.450", "Peak: Ascendant 1")

            compose.onNodeWithContentDescription("Remove Favorite").performClick()
            waitShown("Belum ada skin favorit.")
            compose.waitUntil(15_000) { backendFavourites().length() == 0 }
        }
        assertEquals(emptyList<String>(), backend.savedUser()!!.favoriteSkins.map { it.name })
    }

    @Test
    fun withoutRiotTheTabsLeadToSettings() {
        backend.signIn(backend.createUser("dewi@example.com", "dewi"))
        ActivityScenario.launch(MainActivity::class.java).use {
            openTab(L.headerMatches)
            waitShown(L.emptyMatchesTitle)
            compose.onNodeWithText("Buka Pengaturan").performClick()
            waitShown(L.sectionLanguage)
        }
    }

    private companion object {
        const val EMAIL = "ayu@example.com"
    }
}
