/*
 * Persists the signed-in user's session, API token, app language and per-user favorite skin lists
 * in one private SharedPreferences file, and uses them to decide when to raise store and
 * reauthentication notifications. Favorites are stored as a JSON array under a key suffixed with
 * the user id. When no id is passed, the stored user's id is looked up, and with no stored user
 * the unsuffixed key is used. Writers emit both "id" and "uuid" plus alternate tier and weapon
 * keys, and the reader accepts either name, so lists from every save path parse back. Notification
 * checks keep their own per-user flags and timestamps in the same file.
 */
package com.brilezo.app.data

import android.content.Context
import android.content.SharedPreferences
import com.brilezo.app.util.NotificationHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class SessionManager(context: Context) {
    /**
     * Single preferences file shared by every method here; all writes use apply(), so they reach
     * disk asynchronously.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun saveUser(user: UserSession) {
        // User JSON, token and favorites go into one editor, so a single apply() commits them
        // together.
        val editor = prefs.edit()
            .putString(KEY_USER_DATA, user.toJson())
            .putString(KEY_TOKEN, user.token)
        
        val uid = user.id
        // A non-positive id skips the per-user favorites write; an empty list is also skipped
        // inside the helper, leaving any earlier stored list in place.
        if (uid > 0) {
            saveFavoriteSkinsInternal(editor, uid, user.favoriteSkins)
        }
        editor.apply()
    }

    fun getUser(): UserSession? {
        val json = prefs.getString(KEY_USER_DATA, null) ?: return null
        val user = UserSession.fromJson(json)
        // Favorites from the per-user key fill in only when the user JSON carries none, so a
        // non-empty embedded list takes precedence.
        if (user != null && user.id > 0) {
            val internalFavs = getFavoriteSkins(user.id)
            if (internalFavs.isNotEmpty() && user.favoriteSkins.isEmpty()) {
                return user.copy(favoriteSkins = internalFavs)
            }
        }
        return user
    }

    fun getToken(): String {
        return prefs.getString(KEY_TOKEN, "") ?: ""
    }

    fun isLoggedIn(): Boolean {
        val user = getUser()
        // Checks the token inside the stored user JSON, not the separately saved KEY_TOKEN value.
        return user != null && user.token.isNotEmpty()
    }

    fun setLanguage(lang: String) {
        prefs.edit().putString(KEY_LANG, lang).apply()
    }

    fun getLanguage(): String {
        // Falls back to "id" when no language has been saved.
        return prefs.getString(KEY_LANG, "id") ?: "id"
    }

    private fun getFavKey(userId: Long = 0L): String {
        // Example: userId 0 with a stored user of id 42 yields "user_favorite_skins_json_42"; with
        // no stored user it yields the bare key.
        val uid = if (userId > 0) userId else (getUser()?.id ?: 0L)
        return if (uid > 0) "${KEY_FAVORITE_SKINS}_$uid" else KEY_FAVORITE_SKINS
    }

    fun getFavoriteSkins(userId: Long = 0L): List<StoreSkin> {
        val key = getFavKey(userId)
        val jsonStr = prefs.getString(key, "[]") ?: "[]"
        return try {
            val arr = JSONArray(jsonStr)
            val list = mutableListOf<StoreSkin>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                list.add(StoreSkin(
                    uuid = obj.optString("uuid", obj.optString("id", "")),
                    name = obj.optString("name"),
                    icon = obj.optString("icon"),
                    cost = obj.optInt("cost", 1775),
                    weapon = obj.optString("weapon", obj.optString("weapon_type", "Weapon")),
                    tierName = obj.optString("tier_name", obj.optString("tier", "Premium")),
                    tierColor = obj.optString("tier_color", "#FFFFFFFF")
                ))
            }
            list
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun isSkinFavorite(skinNameOrId: String, userId: Long = 0L): Boolean {
        val favs = getFavoriteSkins(userId)
        // Matches either by id or by name ignoring case, so a name alone is enough to find a
        // favorite.
        return favs.any { it.id == skinNameOrId || it.name.equals(skinNameOrId, ignoreCase = true) }
    }

    fun toggleFavoriteSkin(skin: StoreSkin, userId: Long = 0L): Boolean {
        val currentFavs = getFavoriteSkins(userId).toMutableList()
        // Uses the same id-or-name match as isSkinFavorite; only the first match is removed if
        // duplicates exist.
        val index = currentFavs.indexOfFirst { it.id == skin.id || it.name.equals(skin.name, ignoreCase = true) }
        var isAdding = false
        if (index >= 0) {
            currentFavs.removeAt(index)
        } else {
            currentFavs.add(skin)
            isAdding = true
        }
        
        val key = getFavKey(userId)
        val arr = JSONArray()
        for (s in currentFavs) {
            val obj = JSONObject().apply {
                put("id", s.id)
                put("uuid", s.id)
                put("name", s.name)
                put("icon", s.icon)
                put("cost", s.cost)
                put("tier", s.tier)
                put("tier_name", s.tierName)
                put("tier_color", s.tierColor)
                put("weapon", s.weapon)
                put("weapon_type", s.weaponType)
            }
            arr.put(obj)
        }
        prefs.edit().putString(key, arr.toString()).apply()
        // True means the skin was added, false means an existing entry was removed.
        return isAdding
    }

    fun saveFavoriteSkins(skins: List<StoreSkin>, userId: Long = 0L) {
        // Replaces the whole stored list; an empty input stores "[]".
        val key = getFavKey(userId)
        val arr = JSONArray()
        for (s in skins) {
            val obj = JSONObject().apply {
                put("id", s.id)
                put("uuid", s.id)
                put("name", s.name)
                put("icon", s.icon)
                put("cost", s.cost)
                put("tier", s.tier)
                put("tier_name", s.tierName)
                put("tier_color", s.tierColor)
                put("weapon", s.weapon)
                put("weapon_type", s.weaponType)
            }
            arr.put(obj)
        }
        prefs.edit().putString(key, arr.toString()).apply()
    }

    private fun saveFavoriteSkinsInternal(editor: SharedPreferences.Editor, userId: Long, skins: List<StoreSkin>) {
        if (skins.isEmpty()) return
        // Builds the suffixed key directly from the given id instead of going through getFavKey,
        // so it does not read the stored user while that user is being saved.
        val key = "${KEY_FAVORITE_SKINS}_$userId"
        val arr = JSONArray()
        for (s in skins) {
            val obj = JSONObject().apply {
                put("id", s.id)
                put("uuid", s.id)
                put("name", s.name)
                put("icon", s.icon)
                put("cost", s.cost)
                put("tier", s.tier)
                put("tier_name", s.tierName)
                put("tier_color", s.tierColor)
                put("weapon", s.weapon)
                put("weapon_type", s.weaponType)
            }
            arr.put(obj)
        }
        // Only stages the value; the caller's apply() commits it.
        editor.putString(key, arr.toString())
    }

    fun checkFavoriteStoreAlert(storeOffers: List<StoreSkin>, context: Context, userId: Long = 0L) {
        val favs = getFavoriteSkins(userId)
        // With no favorites or no offers nothing is read or written.
        if (favs.isEmpty() || storeOffers.isEmpty()) return

        val todayStr = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val uid = if (userId > 0) userId else (getUser()?.id ?: 0L)
        // The key includes the yyyyMMdd date, so the same favorite can notify once per calendar
        // day per user.
        val notifyKey = "notified_fav_date_${uid}_${todayStr}"

        for (offer in storeOffers) {
            if (favs.any { it.id == offer.id || it.name.equals(offer.name, ignoreCase = true) }) {
                // The offer name's hash is appended so each matching offer gets its own flag
                // within the day.
                val alreadyNotified = prefs.getBoolean("${notifyKey}_${offer.name.hashCode()}", false)
                if (!alreadyNotified) {
                    NotificationHelper.showFavoriteSkinNotification(context, offer.name, offer.cost)
                    // The flag is set only after showing the notification, so a later call the
                    // same day skips this offer.
                    prefs.edit().putBoolean("${notifyKey}_${offer.name.hashCode()}", true).apply()
                }
            }
        }
    }

    fun shouldNotifyRiotReauth(userId: Long): Boolean {
        val key = "riot_reauth_notif_time_$userId"
        val lastNotifyTime = prefs.getLong(key, 0L)
        val now = System.currentTimeMillis()
        // Throttle to 1 notification every 6 hours (6 * 3600 * 1000 = 21,600,000 ms)
        val throttleMs = 6 * 60 * 60 * 1000L
        // No stored time reads as 0, so the first call passes; a call 5 hours after the last
        // recorded one returns false.
        return if (now - lastNotifyTime > throttleMs) {
            // Recording the time here means a true result consumes the window, so only call this
            // when actually notifying.
            prefs.edit().putLong(key, now).apply()
            true
        } else {
            false
        }
    }

    fun clear() {
        // Only these three keys are removed; the language and keys suffixed with a user id remain.
        prefs.edit().remove(KEY_USER_DATA).remove(KEY_TOKEN).remove(KEY_FAVORITE_SKINS).apply()
    }

    companion object {
        private const val PREF_NAME = "brilezo_app_prefs"
        private const val KEY_USER_DATA = "user_data_json"
        private const val KEY_TOKEN = "user_api_token"
        private const val KEY_LANG = "app_language"
        /**
         * Base name for favorites; per-user lists append "_" and the user id.
         */
        private const val KEY_FAVORITE_SKINS = "user_favorite_skins_json"
    }
}
