// Accounts.kt — the state and rules of the replacement backend: accounts with hashed
// passwords, session tokens, OTPs (printed to the log), Google and Riot links, favourites, the
// app-update setting, and the user object the app parses (UserSession.fromJsonObject), built from
// the linked Riot account's data in stubs/data/riot.json. One instance per test (StubBackend.reset).
package com.brilezo.stubs

import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject

class Accounts {
    class User(val id: Long, var name: String, var username: String, var email: String, var pass: String) {
        var avatar = ""
        var riot: String? = null
        var riotExpired = false
        var google: JSONObject? = null
        val favs = mutableListOf<JSONObject>()
    }

    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private val otps = mutableMapOf<String, String>()
    val lastOtp = mutableMapOf<String, String>()
    private val riotTokens = mutableMapOf<String, String>()
    val update = JSONObject(File(System.getProperty("brilezo.stubs.dir", "stubs"), "data/settings.json").readText())
    private val random = SecureRandom()
    private var nextId = 1L

    private fun hash(p: String) = MessageDigest.getInstance("SHA-256").digest("brilezo:$p".toByteArray())
        .joinToString("") { "%02x".format(it) }
    private fun newToken() = (1..24).joinToString("") { "%02x".format(random.nextInt(256)) }
    private fun fail(code: Int, msg: String, extra: JSONObject = JSONObject()): Nothing = throw ApiError(code, msg, extra)
    private fun find(login: String) = users.firstOrNull { it.email.equals(login, true) || it.username.equals(login, true) }

    private fun otp(purpose: String, email: String): String {
        val code = "%06d".format(random.nextInt(1_000_000))
        otps["$purpose:${email.lowercase()}"] = code
        lastOtp[email.lowercase()] = code
        StubBackend.log("OTP ($purpose) for $email: $code")
        return code
    }

    private fun checkOtp(purposes: List<String>, email: String, code: String, use: Boolean = true) {
        val key = purposes.map { "$it:${email.lowercase()}" }.firstOrNull { code.isNotEmpty() && otps[it] == code }
            ?: fail(400, "Kode OTP salah atau kedaluwarsa.")
        if (use) otps.remove(key)
    }

    fun riotAccount(riotId: String): JSONObject = StubBackend.riotData.getJSONArray("accounts").objects()
        .firstOrNull { it.getString("riot_id").equals(riotId, true) } ?: error("stubs: no Riot account $riotId")

    fun riotRedirect(riotId: String): String {
        val account = riotAccount(riotId)
        val token = "riot-" + newToken()
        riotTokens[token] = account.getString("riot_id")
        return "http://localhost/redirect#access_token=$token&scope=openid&iss=https%3A%2F%2Fauth.riotgames.com" +
            "&id_token=idt-${account.getString("puuid")}&token_type=Bearer&session_state=s1&expires_in=3600"
    }

    /** The Riot account behind a redirect URL's access_token (fragment or query). */
    private fun riotFrom(tokenUrl: String): String {
        val t = Regex("[#?&]access_token=([^&]+)").find(tokenUrl)?.groupValues?.get(1)
        return riotTokens[t] ?: fail(400, "Token Riot tidak valid atau kedaluwarsa. Silakan masuk ke Riot lagi.")
    }

    private fun linkRiot(u: User, riotId: String) {
        if (users.any { it !== u && it.riot == riotId }) fail(409, "Akun Riot ini sudah terhubung ke akun BrileZo lain.")
        u.riot = riotId; u.riotExpired = false
    }

    fun expireRiot(riotId: String) { users.filter { it.riot == riotId }.forEach { it.riotExpired = true } }

    private fun linkGoogle(u: User, email: String, name: String, gid: String, avatar: String) {
        val id = gid.ifEmpty { email }
        if (googleOwner(id, email).let { it != null && it !== u }) fail(409, "Akun Google ini sudah tertaut ke akun lain.")
        u.google = JSONObject().put("id", id).put("email", email).put("name", name).put("avatar", avatar)
        if (u.avatar.isEmpty()) u.avatar = avatar
    }

    private fun googleOwner(gid: String, email: String) = users.firstOrNull { u ->
        u.google?.let { it.optString("id") == gid || (email.isNotEmpty() && it.optString("email").equals(email, true)) } == true
    }

    fun createUser(email: String, username: String, password: String, name: String, riot: String?): String {
        if (find(email) != null || find(username) != null) error("stubs: user $email/$username exists")
        val u = User(nextId++, name, username, email, hash(password)).also { users += it }
        riot?.let { linkRiot(u, riotAccount(it).getString("riot_id")) }
        return newToken().also { tokens[it] = u }
    }

    fun userByEmail(email: String) = users.firstOrNull { it.email.equals(email, true) }?.let { userJson(it) }
    fun userByToken(token: String) = tokens[token]?.let { userJson(it) }

    private fun skin(uuid: String): JSONObject {
        val s = StubBackend.riotData.getJSONObject("skins").getJSONObject(uuid)
        return JSONObject(s.toString()).put("uuid", uuid).put("icon", "https://media.valorant-api.com/weaponskins/$uuid/displayicon.png")
            .put("tier_color", StubBackend.riotData.getJSONObject("tiers").optString(s.optString("tier_name"), "#ff4655"))
    }
    private fun skins(uuids: JSONArray?) = JSONArray((0 until (uuids?.length() ?: 0)).map { skin(uuids!!.getString(it)) })

    /** The user object of me/login/register replies, with the linked Riot account's data. */
    fun userJson(u: User): JSONObject {
        val o = JSONObject().put("id", u.id).put("name", u.name).put("username", u.username).put("email", u.email)
            .put("avatar", u.avatar).put("google_linked", u.google != null).put("has_riot_linked", u.riot != null)
            .put("riot_token_expired", u.riotExpired).put("favorite_skins", JSONArray(u.favs))
        val r = u.riot?.let { riotAccount(it) } ?: return o
        r.getJSONObject("profile").let { p -> p.keys().forEach { o.put(it, p.get(it)) } }
        val sf = r.getJSONObject("storefront")
        val bundles = sf.getJSONArray("bundles").objects().map { b ->
            val items = skins(b.getJSONArray("items")).objects().map { s ->
                JSONObject().put("name", s.getString("name")).put("weapon", s.getString("weapon")).put("cost", s.getInt("cost")).put("icon", s.getString("icon"))
            }
            JSONObject(b.toString()).put("items", JSONArray(items)).put("banner", "https://media.valorant-api.com/bundles/${b.getString("uuid")}/displayicon.png")
        }
        val accessories = sf.getJSONArray("accessories").objects().map {
            JSONObject(it.toString()).put("icon", "https://media.valorant-api.com/sprays/${it.getString("uuid")}/displayicon.png")
        }
        return o.put("riot_game_name", u.riot!!.substringBefore('#')).put("riot_tag_line", u.riot!!.substringAfter('#'))
            .put("riot_puuid", r.getString("puuid")).put("wallet", r.getJSONObject("wallet"))
            .put("storefront", JSONObject().put("offers", skins(sf.getJSONArray("offers"))).put("bundles", JSONArray(bundles))
                .put("accessories", JSONArray(accessories)).put("remaining_seconds", sf.getInt("remaining_seconds"))
                .put("accessory_remaining_seconds", sf.getInt("accessory_remaining_seconds")))
            .put("inventory", skins(r.optJSONArray("inventory"))).put("matches", r.optJSONArray("matches") ?: JSONArray())
    }

    private fun replyUser(u: User, message: String, token: String? = null) = StubBackend.ok().put("message", message)
        .put("user", userJson(u)).also { if (token != null) it.put("token", token) }

    private fun session(u: User, message: String) = replyUser(u, message, newToken().also { tokens[it] = u })

    /** Runs one operation (see StubBackend.operation) and returns the success reply. */
    fun call(op: String, b: JSONObject, q: Map<String, String>, token: String?): JSONObject {
        val me by lazy { tokens[token] ?: fail(401, "Sesi tidak valid. Silakan masuk kembali.") }
        val email = b.optString("email").trim()
        return when (op) {
            "login" -> {
                val u = find(b.optString("login").trim())
                if (u == null || u.pass != hash(b.optString("password"))) fail(401, "Email/username atau password salah.")
                session(u, "Berhasil masuk.")
            }
            "send-register-otp" -> {
                if (!email.contains('@')) fail(400, "Email tidak valid.")
                if (find(email) != null) fail(409, "Email sudah terdaftar.")
                if (b.optString("username").isNotBlank() && find(b.optString("username").trim()) != null) fail(409, "Username sudah digunakan.")
                otp("register", email)
                StubBackend.ok().put("email", email).put("message", "Kode OTP dikirim ke $email")
            }
            "register" -> {
                val username = b.optString("username").trim().ifEmpty { email.substringBefore('@') }
                if (!email.contains('@')) fail(400, "Email tidak valid.")
                if (b.optString("password").isEmpty()) fail(400, "Password wajib diisi.")
                if (find(email) != null) fail(409, "Email sudah terdaftar.")
                if (find(username) != null) fail(409, "Username sudah digunakan.")
                val riot = b.optString("riot_token_url").ifEmpty { null }?.let { riotFrom(it) }
                if (riot != null && users.any { it.riot == riot }) fail(409, "Akun Riot ini sudah terhubung ke akun BrileZo lain.")
                checkOtp(listOf("register"), email, b.optString("otp_code").trim())
                val u = User(nextId++, b.optString("name").ifBlank { username }, username, email, hash(b.getString("password")))
                users += u
                riot?.let { linkRiot(u, it) }
                session(u, "Akun berhasil didaftarkan.")
            }
            "forgot-password" -> {
                val u = find(b.optString("identity").trim()) ?: fail(404, "Pengguna tidak ditemukan.")
                otp("reset", u.email)
                StubBackend.ok().put("email", u.email).put("message", "Kode OTP dikirim ke ${u.email}")
            }
            "verify-otp" -> {
                checkOtp(listOf("reset"), email, b.optString("otp_code").trim(), use = false)
                StubBackend.ok().put("message", "OTP valid.")
            }
            "reset-password" -> {
                val pass = b.optString("password")
                if (pass.isEmpty()) fail(400, "Password baru wajib diisi.")
                val u = find(email) ?: fail(404, "Pengguna tidak ditemukan.")
                checkOtp(listOf("reset"), u.email, b.optString("otp_code").trim())
                u.pass = hash(pass)
                StubBackend.ok().put("message", "Password berhasil diubah.")
            }
            "change-password" -> {
                val u = me
                if (b.optString("new_password").isEmpty()) fail(400, "Password baru wajib diisi.")
                val code = b.optString("otp_code").trim()
                if (code.isNotEmpty()) checkOtp(listOf("reset"), u.email, code)
                else if (u.pass != hash(b.optString("old_password"))) fail(400, "Password lama salah.")
                u.pass = hash(b.getString("new_password"))
                StubBackend.ok().put("message", "Password berhasil diubah.")
            }
            "request-delete-otp" -> { otp("delete", me.email); StubBackend.ok().put("message", "Kode OTP telah dikirim ke ${me.email}") }
            "delete-account" -> {
                val u = me
                val code = b.optString("otp_code").trim()
                val pass = b.optString("password")
                if (code.isEmpty() && pass.isEmpty()) fail(400, "Masukkan kode OTP atau password.")
                if (code.isNotEmpty()) checkOtp(listOf("delete"), u.email, code)
                if (pass.isNotEmpty() && u.pass != hash(pass)) fail(400, "Password salah.")
                users.remove(u); tokens.values.removeAll { it === u }
                StubBackend.ok().put("message", "Akun berhasil dihapus.")
            }
            "riot-login" -> {
                val url = b.optString("token_url")
                val riot = riotFrom(url)
                val u = users.firstOrNull { it.riot == riot } ?: fail(404, "Akun Riot Games belum terhubung ke akun BrileZo.",
                    JSONObject().put("needs_registration", true).put("riot_game_name", riot.substringBefore('#'))
                        .put("riot_tag_line", riot.substringAfter('#')).put("riot_puuid", riotAccount(riot).getString("puuid")).put("token_url", url))
                u.riotExpired = false
                session(u, "Berhasil masuk dengan Riot.")
            }
            "link-riot" -> { val u = me; linkRiot(u, riotFrom(b.optString("token_url"))); replyUser(u, "Akun Riot terhubung.") }
            "disconnect-riot" -> { val u = me; u.riot = null; u.riotExpired = false; replyUser(u, "Akun Riot diputuskan.") }
            "google-native" -> {
                val u = googleOwner(b.optString("google_id").ifEmpty { email }, email) ?: users.firstOrNull { it.email.equals(email, true) }
                    ?: fail(404, "Akun Google belum terdaftar.", JSONObject().put("not_registered", true))
                if (u.google == null) linkGoogle(u, email, b.optString("name"), b.optString("google_id"), b.optString("avatar"))
                session(u, "Berhasil masuk dengan Google.")
            }
            "link-google" -> {
                val u = me
                linkGoogle(u, email, b.optString("name"), b.optString("google_id"), b.optString("avatar"))
                replyUser(u, "Akun Google tertaut.")
            }
            "toggle-favorite-skin" -> {
                val s = b.getJSONObject("skin")
                val uuid = s.optString("id")
                if (uuid.isEmpty()) fail(400, "Skin tidak valid.")
                val u = me
                val removed = u.favs.removeAll { it.optString("uuid") == uuid }
                if (!removed) u.favs += JSONObject().put("uuid", uuid).put("name", s.optString("name")).put("icon", s.optString("icon"))
                    .put("cost", s.optInt("cost", 1775)).put("weapon", s.optString("weapon_type", "Weapon"))
                    .put("tier_name", s.optString("tier", "Premium")).put("tier_color", s.optString("tier_color", "#ff4655"))
                StubBackend.ok().put("is_favorite", !removed).put("message", if (removed) "Dihapus dari favorit." else "Ditambahkan ke favorit.")
            }
            "me" -> replyUser(me, "OK")
            "live-match" -> {
                val riot = me.riot ?: fail(400, "Akun Riot belum terhubung.")
                val live = riotAccount(riot).optJSONObject("live_match")
                    ?: JSONObject().put("in_match", false).put("state", "NONE").put("state_label", "Tidak Ada Match Aktif")
                        .put("message", "${riot.substringBefore('#')} tidak sedang bermain.")
                StubBackend.ok().put("data", live)
            }
            "check-update" -> {
                val code = q["version_code"]?.toIntOrNull() ?: 0
                JSONObject(update.toString()).apply { remove("_about") }.put("success", true).put("status", "success")
                    .put("update_available", update.getInt("latest_version_code") > code)
            }
            else -> fail(404, "Endpoint tidak dikenal: $op")
        }
    }
}
