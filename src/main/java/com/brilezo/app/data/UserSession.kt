/*
 * Holds a user's profile, Riot account, wallet, storefront, match history and skin lists as one
 * immutable value, and converts it to and from JSON. toJson flattens everything into a single
 * object with snake_case keys, and fromJson parses such a string back through fromJsonObject.
 * fromJsonObject also accepts objects where currencies and store data sit in nested "wallet" and
 * "storefront" objects and matches sit under "matches". Parsing is lenient: missing keys take
 * fixed defaults and non-object array entries are skipped, so a partial object still yields a full
 * session. A key renamed in one direction must be renamed in the other for a round trip to keep
 * the value.
 */
package com.brilezo.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every property has a default, so UserSession() is an empty session and copy can change single
 * fields. The defaults of riotShard, riotRankTier, accountLevel and the two remaining-seconds
 * counts equal the fallbacks fromJsonObject uses for missing keys; changing one side alone makes a
 * constructed session differ from a parsed one with the same missing data. name and riotRankIcon
 * differ: parsing falls back to the username or "Agent" and to a fixed icon URL, while the
 * constructor uses empty strings.
 */
data class UserSession(
    val id:                   Long    = 0,
    val name:                 String  = "",
    val username:             String  = "",
    val email:                String  = "",
    val avatar:               String  = "",
    val cardUrl:              String  = "",
    val hasRiotLinked:        Boolean = false,
    val riotGameName:         String  = "",
    val riotTagLine:          String  = "",
    val riotShard:            String  = "AP",
    val riotRankTier:         String  = "Unranked",
    val riotRankIcon:         String  = "",
    val riotPeakRank:         String  = "",
    val riotPeakRankIcon:     String  = "",
    val riotRr:               Int     = 0,
    val accountLevel:         Int     = 1,
    val googleLinked:         Boolean = false,
    val vp:                   Int     = 0,
    val radianite:            Int     = 0,
    val kingdomCredits:       Int     = 0,
    val token:                String  = "",
    val storefrontOffers:      List<StoreSkin>   = emptyList(),
    val storefrontBundles:    List<StoreBundle>  = emptyList(),
    val storefrontRemainingSeconds: Int          = 24328,
    val storefrontAccessories:  List<StoreAccessory> = emptyList(),
    val accessoryRemainingSeconds: Int               = 432000,
    val matchesList:          List<LiveMatch>   = emptyList(),
    val inventorySkins:       List<StoreSkin>   = emptyList(),
    val favoriteSkins:        List<StoreSkin>   = emptyList(),
    val riotTokenExpired:     Boolean           = false
) {
    /** The Riot ID, name#tag; a read-only alias like StoreSkin's, so equals and copy ignore it. */
    val displayName: String get() = "$riotGameName#$riotTagLine"

    // Builds one flat object: scalars first, then each list as an array of objects under its own
    // key. Currencies and store timers are written at top level, never inside "wallet" or
    // "storefront", so fromJsonObject reads them through its flat fallbacks. displayName is not
    // written because it is rebuilt from riotGameName and riotTagLine.
    fun toJson(): String {
        val obj = JSONObject()
        obj.put("id",          id)
        obj.put("name",        name)
        obj.put("username",    username)
        obj.put("email",       email)
        obj.put("avatar",      avatar)
        obj.put("card_url",    cardUrl)
        obj.put("has_riot_linked",    hasRiotLinked)
        obj.put("riot_game_name",     riotGameName)
        obj.put("riot_tag_line",      riotTagLine)
        obj.put("riot_shard",         riotShard)
        obj.put("riot_rank_tier",     riotRankTier)
        obj.put("riot_rank_icon",     riotRankIcon)
        obj.put("riot_peak_rank",     riotPeakRank)
        obj.put("riot_peak_rank_icon",riotPeakRankIcon)
        obj.put("riot_rr",            riotRr)
        obj.put("account_level",      accountLevel)
        obj.put("google_linked",      googleLinked)
        obj.put("vp",              vp)
        obj.put("radianite",       radianite)
        obj.put("kingdom_credits", kingdomCredits)
        obj.put("token",           token)
        // Both timers are stored as the numbers held at the moment of the call, and fromJsonObject
        // reads them back unchanged, so time passing between writing and reading is not subtracted
        // here.
        obj.put("storefront_remaining_seconds", storefrontRemainingSeconds)
        obj.put("accessory_remaining_seconds",  accessoryRemainingSeconds)
        obj.put("riot_token_expired", riotTokenExpired)

        // Offers, inventory and favorites share the same seven keys; a new StoreSkin field has to
        // be added to all three writers here and all three readers in fromJsonObject to survive a
        // round trip.
        val offersArr = JSONArray()
        storefrontOffers.forEach { r ->
            val o = JSONObject()
            o.put("uuid", r.uuid); o.put("name", r.name); o.put("icon", r.icon)
            o.put("cost", r.cost); o.put("weapon", r.weapon)
            o.put("tier_name", r.tierName); o.put("tier_color", r.tierColor)
            offersArr.put(o)
        }
        obj.put("storefront_offers", offersArr)

        // Accessories use "type" where skins use "weapon" and carry no tier keys, matching what
        // the accessory reader expects.
        val accsArr = JSONArray()
        storefrontAccessories.forEach { r ->
            val o = JSONObject()
            o.put("uuid", r.uuid); o.put("name", r.name); o.put("type", r.type)
            o.put("icon", r.icon); o.put("cost", r.cost)
            accsArr.put(o)
        }
        obj.put("storefront_accessories", accsArr)

        val bundlesArr = JSONArray()
        storefrontBundles.forEach { b ->
            val bo = JSONObject()
            bo.put("uuid", b.uuid); bo.put("name", b.name); bo.put("banner", b.banner)
            bo.put("total_price", b.totalPrice); bo.put("remaining_seconds", b.remainingSeconds)
            bo.put("tier_name", b.tierName); bo.put("tier_color", b.tierColor)
            // Each bundle nests its own items array; an empty item list is written as an empty
            // array, which the reader turns back into an empty list.
            val biArr = JSONArray()
            b.items.forEach { item ->
                val io = JSONObject()
                io.put("name", item.name); io.put("weapon", item.weapon)
                io.put("cost", item.cost); io.put("icon", item.icon)
                biArr.put(io)
            }
            bo.put("items", biArr)
            bundlesArr.put(bo)
        }
        obj.put("storefront_bundles", bundlesArr)

        val matchesArr = JSONArray()
        matchesList.forEach { m ->
            val mo = JSONObject()
            // score and rr_change are written as already formatted strings, so on reparse a
            // non-blank score string wins and neither the score_won and score_lost pair nor the
            // won-based defaults are used.
            mo.put("match_id", m.matchId)
            mo.put("map_name", m.mapName); mo.put("map_splash", m.mapSplash)
            mo.put("agent_name", m.agentName); mo.put("agent_icon", m.agentIcon)
            mo.put("won", m.won); mo.put("score", m.score)
            mo.put("kda", m.kda); mo.put("stats", m.stats)
            mo.put("rr_change", m.rrChange); mo.put("time_ago", m.timeAgo)
            mo.put("mvp", m.mvp); mo.put("mode", m.mode)
            mo.put("game_date", m.gameDate); mo.put("game_duration", m.gameDuration)
            mo.put("acs", m.acs)
            // Local helper rebuilt for each match; it writes the same eleven player keys parseTeam
            // reads, so both teams keep their players' stats and is_me flag across a round trip.
            fun teamArr(players: List<MatchPlayer>): JSONArray {
                val arr = JSONArray()
                players.forEach { p ->
                    val po = JSONObject()
                    po.put("name", p.name); po.put("agent_name", p.agentName)
                    po.put("agent_icon", p.agentIcon); po.put("tier_name", p.tierName)
                    po.put("tier_icon", p.tierIcon)
                    po.put("kills", p.kills); po.put("deaths", p.deaths)
                    po.put("assists", p.assists); po.put("score", p.score)
                    po.put("is_me", p.isMe); po.put("mvp_badge", p.mvpBadge)
                    arr.put(po)
                }
                return arr
            }
            mo.put("my_team", teamArr(m.myTeam))
            mo.put("enemy_team", teamArr(m.enemyTeam))
            matchesArr.put(mo)
        }
        obj.put("matches_list", matchesArr)

        val inventoryArr = JSONArray()
        inventorySkins.forEach { r ->
            val o = JSONObject()
            o.put("uuid", r.uuid); o.put("name", r.name); o.put("icon", r.icon)
            o.put("cost", r.cost); o.put("weapon", r.weapon)
            o.put("tier_name", r.tierName); o.put("tier_color", r.tierColor)
            inventoryArr.put(o)
        }
        obj.put("inventory", inventoryArr)

        val favoritesArr = JSONArray()
        favoriteSkins.forEach { r ->
            val o = JSONObject()
            o.put("uuid", r.uuid); o.put("name", r.name); o.put("icon", r.icon)
            o.put("cost", r.cost); o.put("weapon", r.weapon)
            o.put("tier_name", r.tierName); o.put("tier_color", r.tierColor)
            favoritesArr.put(o)
        }
        obj.put("favorite_skins", favoritesArr)

        return obj.toString()
    }

    companion object {
        /**
         * Returns null instead of throwing when anything fails, including malformed JSON, so
         * callers must treat null as a failed parse. The token read here is passed on explicitly;
         * since fromJsonObject falls back to the same key when it is empty, the result equals
         * passing an empty string.
         */
        fun fromJson(jsonStr: String): UserSession? {
            return try {
                val json = JSONObject(jsonStr)
                val token = json.optString("token", "")
                fromJsonObject(json, token)
            } catch (e: Exception) { null }
        }

        /**
         * Parse a UserSession from a user JSON object.
         *
         * An empty [token] argument falls back to the object's own "token" key.
         */
        fun fromJsonObject(userObj: JSONObject, token: String): UserSession {
            // Nested "wallet" sub-object takes priority; flat fields on userObj are fallback.
            val wallet     = userObj.optJSONObject("wallet")
            // "matches" is preferred over "matches_list"; strings produced by toJson only carry
            // the second key.
            val storefront = userObj.optJSONObject("storefront")
            val matchesArr = userObj.optJSONArray("matches")
                ?: userObj.optJSONArray("matches_list")

            val offers = mutableListOf<StoreSkin>()
            // The array fallback applies both when storefront is absent and when it lacks
            // "offers", because optJSONArray yields null in either case. The integer timers at the
            // end behave differently: once a storefront object exists its own default is used and
            // the flat key is not read.
            val offersArr = storefront?.optJSONArray("offers")
                ?: userObj.optJSONArray("storefront_offers")
            if (offersArr != null) for (i in 0 until offersArr.length()) {
                // Entries that are not objects are dropped silently, so the parsed list can be
                // shorter than the array.
                val o = offersArr.optJSONObject(i) ?: continue
                offers.add(StoreSkin(
                    uuid      = o.optString("uuid", ""),
                    name      = o.optString("name", "Valorant Skin"),
                    icon      = o.optString("icon", ""),
                    cost      = o.optInt("cost", 1775),
                    weapon    = o.optString("weapon", "Weapon"),
                    tierName  = o.optString("tier_name", "Premium"),
                    tierColor = o.optString("tier_color", "#ff4655")
                ))
            }

            val bundles = mutableListOf<StoreBundle>()
            val bundlesArr = storefront?.optJSONArray("bundles")
                ?: userObj.optJSONArray("storefront_bundles")
            if (bundlesArr != null) for (i in 0 until bundlesArr.length()) {
                val b = bundlesArr.optJSONObject(i) ?: continue
                val items = mutableListOf<BundleItem>()
                // A bundle without an items array is still added, with an empty item list.
                val itemsArr = b.optJSONArray("items")
                if (itemsArr != null) for (j in 0 until itemsArr.length()) {
                    val itemObj = itemsArr.optJSONObject(j) ?: continue
                    items.add(BundleItem(
                        name   = itemObj.optString("name", ""),
                        weapon = itemObj.optString("weapon", ""),
                        cost   = itemObj.optInt("cost", 1775),
                        icon   = itemObj.optString("icon", "")
                    ))
                }
                // banner falls back to the bundle's "icon" key and then to an empty string.
                // totalPrice is read as given and is not summed from the items, so the two can
                // disagree.
                bundles.add(StoreBundle(
                    uuid             = b.optString("uuid", ""),
                    name             = b.optString("name", "Featured Bundle"),
                    banner           = b.optString("banner", b.optString("icon", "")),
                    totalPrice       = b.optInt("total_price", 8700),
                    remainingSeconds = b.optInt("remaining_seconds", 86400),
                    items            = items,
                    tierName         = b.optString("tier_name", "Premium"),
                    tierColor        = b.optString("tier_color", "#ff4655")
                ))
            }

            val accessories = mutableListOf<StoreAccessory>()
            val accsArr = storefront?.optJSONArray("accessories")
                ?: userObj.optJSONArray("storefront_accessories")
            if (accsArr != null) for (i in 0 until accsArr.length()) {
                val o = accsArr.optJSONObject(i) ?: continue
                accessories.add(StoreAccessory(
                    uuid = o.optString("uuid", ""),
                    name = o.optString("name", "Accessory"),
                    type = o.optString("type", "Item"),
                    icon = o.optString("icon", ""),
                    cost = o.optInt("cost", 4000)
                ))
            }

            val matches = mutableListOf<LiveMatch>()
            if (matchesArr != null) for (i in 0 until matchesArr.length()) {
                val m = matchesArr.optJSONObject(i) ?: continue

                // Local helper shared by both teams; only the agent-name fallback differs, chosen
                // by the two calls below.
                fun parseTeam(arr: org.json.JSONArray?, defaultAgent: String): List<MatchPlayer> {
                    val list = mutableListOf<MatchPlayer>()
                    if (arr != null) for (j in 0 until arr.length()) {
                        val p = arr.optJSONObject(j) ?: continue
                        list.add(MatchPlayer(
                            name       = p.optString("name", "Player"),
                            agentName  = p.optString("agent_name", defaultAgent),
                            agentIcon  = p.optString("agent_icon", ""),
                            tierName   = p.optString("tier_name", "Unranked"),
                            tierIcon   = p.optString("tier_icon", ""),
                            kills      = p.optInt("kills", 0),
                            deaths     = p.optInt("deaths", 0),
                            assists    = p.optInt("assists", 0),
                            score      = p.optInt("score", 0),
                            isMe       = p.optBoolean("is_me", false),
                            mvpBadge   = p.optString("mvp_badge", "")
                        ))
                    }
                    return list
                }

                // For example, a player object with no agent_name reads as "Jett" on my_team but
                // as "Agent" on enemy_team.
                val myTeam    = parseTeam(m.optJSONArray("my_team"), "Jett")
                val enemyTeam = parseTeam(m.optJSONArray("enemy_team"), "Agent")

                // won defaults to true, and this value also picks the score and RR fallbacks
                // below, so a match with none of these keys shows as a win, 13 - 8, +20 RR.
                val won        = m.optBoolean("won", true)
                val scoreField = m.optString("score", "")
                val scoreStr   = when {
                    scoreField.isNotBlank()                              -> scoreField
                    // Both counts must be present and non-negative, with -1 marking a missing key;
                    // the template's optInt calls then return the checked values. For example
                    // score_won 13 and score_lost 11 give "13 - 11", while a missing score_lost
                    // with won false gives "8 - 13".
                    m.optInt("score_won", -1) >= 0 && m.optInt("score_lost", -1) >= 0 ->
                        "${m.optInt("score_won")} - ${m.optInt("score_lost")}"
                    won -> "13 - 8"
                    else -> "8 - 13"
                }
                val rrField = m.optString("rr_change", "")
                // A blank or missing rr_change becomes "+20 RR" for a win and "-17 RR" for a loss;
                // any non-blank string is kept as written.
                val rrStr   = rrField.ifBlank { if (won) "+20 RR" else "-17 RR" }

                // Values are taken as given; kda and stats are free strings and are not recomputed
                // from the team players' kills, deaths and assists.
                matches.add(LiveMatch(
                    matchId      = m.optString("match_id", ""),
                    mapName      = m.optString("map_name", "Ascent"),
                    mapSplash    = m.optString("map_splash", ""),
                    agentName    = m.optString("agent_name", "Jett"),
                    agentIcon    = m.optString("agent_icon", ""),
                    won          = won,
                    score        = scoreStr,
                    kda          = m.optString("kda", "22 / 11 / 4"),
                    stats        = m.optString("stats", "2.0 KDA"),
                    rrChange     = rrStr,
                    timeAgo      = m.optString("time_ago", "Recent"),
                    mvp          = m.optString("mvp", ""),
                    mode         = m.optString("mode", "Competitive"),
                    gameDate     = m.optString("game_date", ""),
                    gameDuration = m.optString("game_duration", ""),
                    acs          = m.optInt("acs", 0),
                    myTeam       = myTeam,
                    enemyTeam    = enemyTeam
                ))
            }

            // Inventory — flat array of skin objects
            val inventory = mutableListOf<StoreSkin>()
            // Unlike the store lists, inventory is read from this single top-level key, with no
            // nested fallback.
            val inventoryArr = userObj.optJSONArray("inventory")
            if (inventoryArr != null) for (i in 0 until inventoryArr.length()) {
                val o = inventoryArr.optJSONObject(i) ?: continue
                inventory.add(StoreSkin(
                    uuid      = o.optString("uuid", ""),
                    name      = o.optString("name", "Valorant Skin"),
                    icon      = o.optString("icon", ""),
                    cost      = o.optInt("cost", 1775),
                    weapon    = o.optString("weapon", "Weapon"),
                    tierName  = o.optString("tier_name", "Premium"),
                    tierColor = o.optString("tier_color", "#ff4655")
                ))
            }

            // Favorite skins — accept alternate keys "id", "weapon_type" and "tier"
            val favoriteSkins = mutableListOf<StoreSkin>()
            val favoritesArr = userObj.optJSONArray("favorite_skins")
            if (favoritesArr != null) for (i in 0 until favoritesArr.length()) {
                val o = favoritesArr.optJSONObject(i) ?: continue
                // Each alternate is used only when the primary key is missing; an object with "id"
                // but no "uuid" keeps the "id" value as uuid.
                favoriteSkins.add(StoreSkin(
                    uuid      = o.optString("uuid", o.optString("id", "")),
                    name      = o.optString("name", "Valorant Skin"),
                    icon      = o.optString("icon", ""),
                    cost      = o.optInt("cost", 1775),
                    weapon    = o.optString("weapon", o.optString("weapon_type", "Weapon")),
                    tierName  = o.optString("tier_name", o.optString("tier", "Premium")),
                    tierColor = o.optString("tier_color", "#ff4655")
                ))
            }

            // Read once so the peak rank can default to it: tier "Gold 2" with no riot_peak_rank
            // gives peak "Gold 2". The peak icon does not follow; it falls back to the same fixed
            // URL as riotRankIcon, not to the parsed current icon.
            val riotRankTier = userObj.optString("riot_rank_tier", "Unranked")
            // name falls back to username and then to "Agent", while username itself stays empty
            // when missing. A present wallet object decides all three currencies even when it
            // lacks a key, giving 0 without reading the flat field; the two store timers follow
            // the same rule with the storefront object.
            return UserSession(
                id                   = userObj.optLong("id", 0),
                name                 = userObj.optString("name", userObj.optString("username", "Agent")),
                username             = userObj.optString("username", ""),
                email                = userObj.optString("email", ""),
                avatar               = userObj.optString("avatar", ""),
                cardUrl              = userObj.optString("card_url", ""),
                hasRiotLinked        = userObj.optBoolean("has_riot_linked", false),
                riotGameName         = userObj.optString("riot_game_name", ""),
                riotTagLine          = userObj.optString("riot_tag_line", ""),
                riotShard            = userObj.optString("riot_shard", "AP"),
                riotRankTier         = riotRankTier,
                riotRankIcon         = userObj.optString("riot_rank_icon", "https://media.valorant-api.com/competitivetiers/03621f52-342b-cf4e-4f86-9350a49c6d04/0/largeicon.png"),
                riotPeakRank         = userObj.optString("riot_peak_rank", riotRankTier),
                riotPeakRankIcon     = userObj.optString("riot_peak_rank_icon", "https://media.valorant-api.com/competitivetiers/03621f52-342b-cf4e-4f86-9350a49c6d04/0/largeicon.png"),
                riotRr               = userObj.optInt("riot_rr", 0),
                accountLevel         = userObj.optInt("account_level", 1),
                googleLinked         = userObj.optBoolean("google_linked", false),
                vp                   = wallet?.optInt("vp",   0) ?: userObj.optInt("vp",   0),
                radianite            = wallet?.optInt("radianite", 0) ?: userObj.optInt("radianite", 0),
                kingdomCredits       = wallet?.optInt("kingdom_credits", 0) ?: userObj.optInt("kingdom_credits", 0),
                token                = token.ifEmpty { userObj.optString("token", "") },
                storefrontOffers     = offers,
                storefrontBundles    = bundles,
                storefrontRemainingSeconds = storefront?.optInt("remaining_seconds", 24328)
                    ?: userObj.optInt("storefront_remaining_seconds", 24328),
                storefrontAccessories = accessories,
                accessoryRemainingSeconds = storefront?.optInt("accessory_remaining_seconds", 432000)
                    ?: userObj.optInt("accessory_remaining_seconds", 432000),
                matchesList         = matches,
                inventorySkins      = inventory,
                favoriteSkins       = favoriteSkins,
                riotTokenExpired    = userObj.optBoolean("riot_token_expired", false)
            )
        }
    }
}
