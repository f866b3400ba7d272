/*
 * Checks how UserSession reads and writes JSON. The first test parses the stub backend's full user
 * object, with Riot storefront, matches and inventory, and expects toJson followed by fromJson to
 * give an equal session. The second test expects malformed text to give null, and partial objects
 * to fall back to defaults. A final check confirms that a wallet object overrides the flat vp
 * amount.
 */
package com.brilezo.app.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brilezo.app.testing.BackendRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** What SessionManager stores (toJson) must read back (fromJson) as the same session. */
@RunWith(AndroidJUnit4::class)
class UserSessionJsonTest {
    @get:Rule val backend = BackendRule()

    @Test fun sessionSurvivesToJsonAndBack() {
        val token = backend.createUser("sari@example.com", "sari", riotAccount = BackendRule.RIOT_MAIN)
        // backendUser has the shape of the me reply but carries no token, so the token is passed
        // separately.
        val user = UserSession.fromJsonObject(backend.backendUser("sari@example.com")!!, token)
        // These lists must be non-empty so that the round trip really compares them, rather than
        // comparing empty defaults.
        assertTrue(user.storefrontOffers.isNotEmpty() && user.storefrontBundles.isNotEmpty())
        assertTrue(user.matchesList.isNotEmpty() && user.inventorySkins.isNotEmpty())
        assertEquals(user, UserSession.fromJson(user.toJson()))
    }

    @Test fun missingFieldsFallBack() {
        // Malformed text gives null rather than an exception.
        assertNull(UserSession.fromJson("{not json"))
        val user = UserSession.fromJsonObject(JSONObject("""
            {"username":"rio","token":"t0","vp":500,"riot_rank_tier":"Gold 2",
             "matches":[{"score_won":13,"score_lost":11},{"won":false}],
             "favorite_skins":[{"id":"f1","weapon_type":"Vandal","tier":"Exclusive"}]}"""), "")
        assertEquals("rio", user.name)
        assertEquals("t0", user.token)
        assertEquals(500, user.vp)
        assertEquals("Gold 2", user.riotPeakRank)
        // The first match takes its score from score_won and score_lost. The second match has only
        // won=false, so the test expects the parser's defaults, "8 - 13" and "-17 RR".
        assertEquals(listOf("13 - 11" to "+20 RR", "8 - 13" to "-17 RR"), user.matchesList.map { it.score to it.rrChange })
        // A missing name falls back to "Valorant Skin", and weapon_type and tier are read into
        // weapon and tierName.
        assertEquals(StoreSkin(uuid = "f1", name = "Valorant Skin", weapon = "Vandal", tierName = "Exclusive"), user.favoriteSkins.single())
        // A wallet object, even an empty one, wins over the flat amounts.
        assertEquals(0, UserSession.fromJsonObject(JSONObject("""{"wallet":{},"vp":500}"""), "x").vp)
    }
}
