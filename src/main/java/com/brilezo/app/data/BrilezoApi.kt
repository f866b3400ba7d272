/*
 * Wraps a JSON-over-HTTPS backend in suspend functions that return Result, covering sign-in,
 * registration, OTP and password flows, account deletion, Riot and Google linking, favourite
 * skins, update checks and live match status. Each call moves to Dispatchers.IO, builds a
 * JSONObject body and sends it through executePost or executeGet. It then turns the status code
 * and parsed reply into a value or a failure, which usually carries the server's "message" or an
 * Indonesian fallback. The BASE_URL ".php" endpoints need exactly HTTP 200 and "status" equal to
 * "success"; the others accept any 2xx with a true "success" flag. Authenticated calls take a
 * bearer token and reuse that same token in the sessions they return.
 */
package com.brilezo.app.data

import java.io.OutputStreamWriter
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Holds only constants, so calls share no state and each request opens its own connection.
 */
object BrilezoApi {
    /**
     * Root for the ".php" endpoints (app_update, forgot_password, verify_otp, me); the other calls
     * write their full addresses inline.
     */
    private const val BASE_URL = "https://app-backend.example/api/v1/auth"

    /** URL OAuth Riot */
    const val RIOT_AUTH_URL = "https://auth.riotgames.com/authorize?redirect_uri=http%3A%2F%2Flocalhost%2Fredirect&client_id=riot-client&response_type=token%20id_token&nonce=1&scope=openid%20link%20ban%20lol_region%20account"

    /**
     * One player row of a live match. Every default equals the fallback parseLiveMatchPlayer uses
     * for a missing key, so a reply object with no keys parses to an instance equal to
     * LiveMatchPlayer().
     */
    data class LiveMatchPlayer(
        val puuid: String = "",
        val name: String = "Player",
        val gameName: String = "Player",
        val tagLine: String = "VAL",
        val isMe: Boolean = false,
        val teamId: String = "Ally",
        val characterId: String = "",
        val agentName: String = "Agent",
        val agentIcon: String = "",
        val agentRole: String = "Agent",
        val cardUrl: String = "",
        val accountLevel: Int = 1,
        val incognito: Boolean = false,
        val currentTier: Int = 0,
        val currentTierName: String = "Unranked",
        val currentTierIcon: String = "",
        val rr: Int = 0,
        val peakTier: Int = 0,
        val peakTierName: String = "Unranked",
        val peakTierIcon: String = "",
        val selectionState: String = "in_game"
    )

    /**
     * Live match snapshot whose defaults describe the no-match state: inMatch false, state "NONE",
     * empty teams and a null matchId. These defaults match the fallbacks getLiveMatch reads.
     * getLiveMatch fills this class positionally, so adding or reordering properties here must be
     * mirrored there.
     */
    data class LiveMatchData(
        val inMatch: Boolean = false,
        val state: String = "NONE",
        val stateLabel: String = "Tidak Ada Match Aktif",
        val message: String = "",
        val matchId: String? = null,
        val mapName: String = "",
        val mapSplash: String = "",
        val queueId: String = "",
        val modeName: String = "",
        val serverPod: String = "",
        val myTeam: List<LiveMatchPlayer> = emptyList(),
        val enemyTeam: List<LiveMatchPlayer> = emptyList(),
        val enemyTeamHidden: Boolean = false,
        val syncedAt: String = ""
    )

    /**
     * Update check result; only forceUpdate has a default, so both update checks pass every field
     * by name.
     */
    data class AppUpdateInfo(
        val latestVersion: String,
        val latestVersionCode: Int,
        val updateAvailable: Boolean,
        val title: String,
        val changelog: String,
        val downloadUrl: String,
        val forceUpdate: Boolean = false
    )

    /**
     * Queries the BASE_URL update endpoint with the build number as a query parameter and sends no
     * token. Only HTTP 200 with "status" equal to "success" gives a value, with defaults for
     * missing keys (latest version code 1, update_available false). Any exception, such as a
     * timeout or a JSON error, is returned unchanged rather than rewrapped.
     */
    suspend fun checkAppUpdate(versionCode: Int): Result<AppUpdateInfo> = withContext(Dispatchers.IO) {
        try {
            val responseData = executeGet("$BASE_URL/app_update.php?version_code=$versionCode")
            val code = responseData.first
            val responseBody = responseData.second
            
            if (code == 200) {
                val data = JSONObject(responseBody)
                if (data.optString("status") == "success") {
                    return@withContext Result.success(AppUpdateInfo(
                        latestVersion = data.optString("latest_version", "1.0"),
                        latestVersionCode = data.optInt("latest_version_code", 1),
                        updateAvailable = data.optBoolean("update_available", false),
                        title = data.optString("title", "Update"),
                        changelog = data.optString("changelog", ""),
                        downloadUrl = data.optString("download_url", ""),
                        forceUpdate = data.optBoolean("force_update", false)
                    ))
                }
            }
            // Reached both for a non-200 code and for a 200 whose status is not "success"; in
            // either case the server's own message is dropped for this fixed text.
            Result.failure(Exception("Primary update check failed"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unified POST request helper. Reads from errorStream as well to parse HTTP error JSON responses!
     */
    private fun executePost(url: String, bodyJson: String, token: String? = null): Pair<Int, String?> {
        // Precondition: url must be https, because the opened connection is cast to
        // HttpsURLConnection and a plain http URL fails that cast with ClassCastException.
        val connection = URL(url).openConnection() as HttpsURLConnection
        connection.requestMethod = "POST"
        // Connect and read each time out after 15000 ms; the resulting SocketTimeoutException is
        // not caught here and reaches the caller's catch.
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        connection.doInput = true
        // doOutput must be set before outputStream is requested, or writing the body is refused.
        connection.doOutput = true

        // Pasang header standar
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        connection.setRequestProperty("Accept", "application/json")
        // The token is optional: null or empty sends no Authorization header, which is how the
        // unauthenticated calls use this helper.
        if (!token.isNullOrEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer $token")
        }

        // Tulis body JSON secara native UTF-8
        OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
            writer.write(bodyJson)
            writer.flush()
        }

        // Reading the status performs the exchange; network failures throw from here or from the
        // write above instead of returning a code.
        val code = connection.responseCode
        // Bodies of non-2xx replies come from errorStream, so callers can still read the server's
        // JSON "message" on 4xx and 5xx answers.
        val stream = if (code in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }

        // errorStream may be null when an error reply has no body; the text then becomes "", so
        // the second value is never actually null. Callers that pass "" to JSONObject get a
        // JSONException, which their catch turns into a failure.
        val responseText = stream?.bufferedReader()?.use { it.readText() } ?: ""
        return Pair(code, responseText)
    }

    /**
     * Unified GET request helper.
     */
    private fun executeGet(url: String, token: String? = null): Pair<Int, String?> {
        // Same contract as executePost without a body: https only, 15 s timeouts, optional bearer
        // token, and the error body read from errorStream.
        val connection = URL(url).openConnection() as HttpsURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 15000
        connection.readTimeout = 15000

        connection.setRequestProperty("Accept", "application/json")
        if (!token.isNullOrEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer $token")
        }

        // Reading the status sends the GET; no doOutput is set since nothing is written.
        val code = connection.responseCode
        val stream = if (code in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }

        val responseText = stream?.bufferedReader()?.use { it.readText() } ?: ""
        return Pair(code, responseText)
    }


    /**
     * Mendaftarkan akun user baru ke server BrileZo.
     */
    suspend fun register(
        name: String,
        username: String,
        email: String,
        pass: String,
        otpCode: String,
        riotTokenUrl: String
    ): Result<UserSession> {
        // Sends the sign-up fields without a token; on success the session uses the token from the
        // reply.
        return withContext(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    put("name", name)
                    put("username", username)
                    put("email", email)
                    put("password", pass) // Password plaintext untuk registrasi
                    // The OTP and the Riot token URL are added only when non-empty, so the server
                    // sees those keys absent rather than blank.
                    if (otpCode.isNotEmpty()) put("otp_code", otpCode)
                    if (riotTokenUrl.isNotEmpty()) put("riot_token_url", riotTokenUrl)
                }
                val (code, responseBody) = executePost("https://api.backend.example/api/v1/auth/register", json.toString())

                // The reply is parsed before the status check so that error replies still supply
                // "message". A non-JSON body throws here, and the catch then reports the parser's
                // message instead of the Indonesian fallback.
                val resJson = JSONObject(responseBody)
                // Success needs both a 2xx code and "success" true; a 200 with success false goes
                // to the failure branch.
                if (code in 200..299 && resJson.optBoolean("success", false)) {
                    // A missing "token" gives "", which is passed into the session as it is.
                    val token = resJson.optString("token", "")
                    // getJSONObject throws when "user" is absent, so an otherwise successful reply
                    // becomes a failure through the catch.
                    val userObj = resJson.getJSONObject("user")
                    val session = UserSession.fromJsonObject(userObj, token)
                    Result.success(session)
                } else {
                    val msg = resJson.optString("message", "Pendaftaran gagal. Periksa kelengkapan data Anda.")
                    Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                // The exception's own message is kept; the fallback text is used only when that
                // message is null.
                Result.failure(Exception(e.message ?: "Koneksi ke server BrileZo gagal."))
            }
        }
    }

    /**
     * Meminta kode OTP untuk penghapusan akun pengguna.
     */
    suspend fun requestDeleteAccountOtp(token: String): Result<String> {
        // Posts an empty JSON object with the bearer token, so only the token names the account.
        // Success carries the server's message: a reply of {"success":true} yields "Kode OTP telah
        // dikirim.".
        return withContext(Dispatchers.IO) {
            try {
                val (code, responseBody) = executePost("https://api.backend.example/api/v1/auth/request-delete-otp", "{}", token)

                val resJson = JSONObject(responseBody)
                if (code in 200..299 && resJson.optBoolean("success", false)) {
                    Result.success(resJson.optString("message", "Kode OTP telah dikirim."))
                } else {
                    Result.failure(Exception(resJson.optString("message", "Gagal meminta kode OTP.")))
                }
            } catch (e: Exception) {
                Result.failure(Exception(e.message ?: "Koneksi gagal."))
            }
        }
    }

    /**
     * Mereset password akun pengguna dengan kode OTP.
     */
    suspend fun resetPassword(email: String, otpCode: String, newPass: String): Result<String> {
        // Unauthenticated: no bearer token, only the email, OTP code and new password in the body.
        // Success carries the server's message or "Password berhasil diubah.".
        return withContext(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    put("email", email)
                    put("otp_code", otpCode)
                    put("password", newPass) // Password baru pengguna
                }
                val (code, responseBody) = executePost("https://api.backend.example/api/v1/auth/reset-password", json.toString())

                val resJson = JSONObject(responseBody)
                if (code in 200..299 && resJson.optBoolean("success", false)) {
                    Result.success(resJson.optString("message", "Password berhasil diubah."))
                } else {
                    val msg = resJson.optString("message", "Gagal mereset password.")
                    Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                Result.failure(Exception(e.message ?: "Koneksi gagal saat mereset password."))
            }
        }
    }

    /**
     * Login dengan akun Riot Games; gagal dengan RiotNotRegisteredException
     * bila akun Riot belum terhubung ke akun mana pun.
     */
    suspend fun riotLogin(tokenUrl: String): Result<UserSession> {
        // Three outcomes. A 2xx reply with "success" true gives a session. A reply with
        // "needs_registration" gives RiotNotRegisteredException carrying the reply's game name,
        // tag line, puuid, token URL and message. Anything else is a plain failure.
        return withContext(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    put("token_url", tokenUrl)
                }
                val (code, responseBody) = executePost("https://api.backend.example/api/v1/auth/riot-login", json.toString())

                val resJson = JSONObject(responseBody)
                if (code in 200..299 && resJson.optBoolean("success", false)) {
                    val token = resJson.optString("token", "")
                    val userObj = resJson.getJSONObject("user")
                    val session = UserSession.fromJsonObject(userObj, token)
                    Result.success(session)
                } else if (resJson.optBoolean("needs_registration", false)) {
                    val gameName = resJson.optString("riot_game_name", "")
                    val tag = resJson.optString("riot_tag_line", "")
                    val puuid = resJson.optString("riot_puuid", "")
                    // Uses the caller's tokenUrl when the reply has no "token_url".
                    val url = resJson.optString("token_url", tokenUrl)
                    val msg = resJson.optString("message", "Akun Riot Games belum terhubung ke akun BrileZo.")
                    Result.failure(RiotNotRegisteredException(gameName, tag, puuid, url, msg))
                } else {
                    val msg = resJson.optString("message", "Gagal login dengan akun Riot Games.")
                    Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                // The caught exception is returned unchanged, unlike in register, so its type and
                // a possibly null message reach the caller.
                Result.failure(e)
            }
        }
    }

    /**
     * Mengirim kode OTP pendaftaran ke email pengguna.
     */
    suspend fun sendRegistrationOtp(email: String, username: String): Result<String> {
        // Unauthenticated request carrying the email and username. Success carries the reply's
        // "email", or the email passed in when that key is absent.
        return withContext(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    put("email", email)
                    put("username", username)
                }
                val (code, responseBody) = executePost("https://api.backend.example/api/v1/auth/send-register-otp", json.toString())

                val resJson = JSONObject(responseBody)
                if (code in 200..299 && resJson.optBoolean("success", false)) {
                    Result.success(resJson.optString("email", email))
                } else {
                    Result.failure(Exception(resJson.optString("message", "Gagal mengirim kode OTP pendaftaran.")))
                }
            } catch (e: Exception) {
                Result.failure(Exception(e.message ?: "Koneksi gagal."))
            }
        }
    }

    // Simpan atau hapus skin dari daftar favorit pengguna
    suspend fun toggleFavoriteSkin(token: String, skin: StoreSkin): Result<Boolean> {
        // Posts the skin's id, name, icon, cost, tier, tier colour and weapon type, nested under
        // "skin", with the bearer token. The client does not send the current state. The result is
        // the favourite state the reply reports, and false when "is_favorite" is missing.
        return withContext(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    val skinObj = JSONObject().apply {
                        put("id", skin.id)
                        put("name", skin.name)
                        put("icon", skin.icon)
                        put("cost", skin.cost)
                        put("tier", skin.tier)
                        put("tier_color", skin.tierColor)
                        put("weapon_type", skin.weaponType)
                    }
                    put("skin", skinObj)
                }
                val (code, responseBody) = executePost("https://api.backend.example/api/v1/auth/toggle-favorite-skin", json.toString(), token)

                val resJson = JSONObject(responseBody)
                if (code in 200..299 && resJson.optBoolean("success", false)) {
                    Result.success(resJson.optBoolean("is_favorite", false))
                } else {
                    Result.failure(Exception(resJson.optString("message", "Gagal memperbarui favorit.")))
                }
            } catch (e: Exception) {
                Result.failure(Exception(e.message ?: "Koneksi gagal."))
            }
        }
    }

    /**
     * Posts action "forgot_password" and the identity to forgot_password.php without a token.
     */
    suspend fun forgotPassword(identity: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "forgot_password")
                put("identity", identity)
            }.toString()

            // Success carries the address the code went to (the identity passed in when the reply
            // omits it); failure carries the server's message, with local fallbacks in Indonesian.
            val (code, responseText) = executePost("$BASE_URL/forgot_password.php", bodyJson)
            // Only status 200 takes this branch; every other code, other 2xx codes included, goes
            // to the error branch.
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    Result.success(data.optString("email", identity))
                } else {
                    Result.failure(Exception(data.optString("message", "Pengguna tidak ditemukan.")))
                }
            } else {
                // On an error code the body is parsed for "message". An empty or non-JSON body
                // gives "Server Error (Code N)", so an HTML page served with 502 yields "Server
                // Error (Code 502)".
                val errorMsg = responseText?.let {
                    try { JSONObject(it).optString("message", "Server Error (Code $code)") } catch (e: Exception) { "Server Error (Code $code)" }
                } ?: "Tidak ada respon dari server. Periksa koneksi internet."
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Any exception, including a JSON error on a 200 body, is reported with the "Kesalahan
            // sistem: " prefix; a null message appears as the text "null".
            Result.failure(Exception("Kesalahan sistem: ${e.message}"))
        }
    }

    /**
     * Posts action "verify_otp" with the email and code to verify_otp.php without a token. Success
     * carries the server's message, "OTP valid." by default, and error codes are handled the same
     * way as in forgotPassword.
     */
    suspend fun verifyOtp(email: String, otpCode: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "verify_otp")
                put("email", email)
                put("otp_code", otpCode)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/verify_otp.php", bodyJson)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    Result.success(data.optString("message", "OTP valid."))
                } else {
                    Result.failure(Exception(data.optString("message", "OTP tidak valid.")))
                }
            } else {
                val errorMsg = responseText?.let {
                    try { JSONObject(it).optString("message", "Server Error (Code $code)") } catch (e: Exception) { "Server Error (Code $code)" }
                } ?: "Tidak ada respon dari server."
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Kesalahan sistem: ${e.message}"))
        }
    }

    /**
     * Makes two requests in order. It posts action "unlink_riot" to me.php, and only if that
     * succeeds it calls getMe with the same token for the updated user. If the first request
     * succeeds but getMe fails, the result is getMe's failure.
     */
    suspend fun disconnectRiot(token: String): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "unlink_riot")
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/me.php", bodyJson, token)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    // The refreshed session from getMe is the result.
                    getMe(token)
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal memutuskan Riot ID.")))
                }
            } else {
                // Any non-200 code gives "Kesalahan server." without reading the body's message.
                Result.failure(Exception("Kesalahan server."))
            }
        } catch (e: Exception) {
            // Exception(e.message) keeps a null message as null, so callers reading the message
            // may get null here.
            Result.failure(Exception(e.message))
        }
    }

    /**
     * Posts action "delete_account" with only the password to me.php using the bearer token. The
     * status rules are the same as for the first request in disconnectRiot.
     */
    suspend fun deleteAccount(token: String, pass: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "delete_account")
                put("password", pass)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/me.php", bodyJson, token)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    Result.success(data.optString("message", "Akun berhasil dihapus."))
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal menghapus akun.")))
                }
            } else {
                Result.failure(Exception("Kesalahan server."))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message))
        }
    }

    /**
     * Same action as deleteAccount plus "otp_code". "password" is always sent, as "" when the
     * caller omits it, so the key is present either way.
     */
    suspend fun deleteAccountWithOtp(token: String, otpCode: String, pass: String = ""): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "delete_account")
                put("otp_code", otpCode)
                put("password", pass)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/me.php", bodyJson, token)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    Result.success(data.optString("message", "Akun berhasil dihapus."))
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal menghapus akun.")))
                }
            } else {
                Result.failure(Exception("Kesalahan server."))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message))
        }
    }

    /**
     * Posts action "change_password" with the old and new password. "otp_code" is always sent and
     * is "" by default. Success carries the server's message or "Sandi berhasil diubah.", and a
     * non-200 code gives "Kesalahan server.".
     */
    suspend fun changePassword(token: String, oldPass: String, newPass: String, otpCode: String = ""): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "change_password")
                put("old_password", oldPass)
                put("new_password", newPass)
                put("otp_code", otpCode)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/me.php", bodyJson, token)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    Result.success(data.optString("message", "Sandi berhasil diubah."))
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal mengubah sandi.")))
                }
            } else {
                Result.failure(Exception("Kesalahan server."))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message))
        }
    }

    /**
     * Maps snake_case keys onto LiveMatchPlayer one field at a time. Every read is an opt call, so
     * missing keys never throw and take the same defaults as the data class.
     */
    private fun parseLiveMatchPlayer(p: JSONObject): LiveMatchPlayer {
        return LiveMatchPlayer(
            puuid = p.optString("puuid", ""),
            name = p.optString("name", "Player"),
            gameName = p.optString("game_name", "Player"),
            tagLine = p.optString("tag_line", "VAL"),
            isMe = p.optBoolean("is_me", false),
            teamId = p.optString("team_id", "Ally"),
            characterId = p.optString("character_id", ""),
            agentName = p.optString("agent_name", "Agent"),
            agentIcon = p.optString("agent_icon", ""),
            agentRole = p.optString("agent_role", "Agent"),
            cardUrl = p.optString("card_url", ""),
            accountLevel = p.optInt("account_level", 1),
            incognito = p.optBoolean("incognito", false),
            currentTier = p.optInt("current_tier", 0),
            currentTierName = p.optString("current_tier_name", "Unranked"),
            currentTierIcon = p.optString("current_tier_icon", ""),
            rr = p.optInt("rr", 0),
            peakTier = p.optInt("peak_tier", 0),
            peakTierName = p.optString("peak_tier_name", "Unranked"),
            peakTierIcon = p.optString("peak_tier_icon", ""),
            selectionState = p.optString("selection_state", "in_game")
        )
    }

    /**
     * Sends the identifier as "login" together with the password, without a token. On success the
     * session is built with the token from the reply, or "" when it is missing.
     */
    internal suspend fun login(login: String, pass: String): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val payload = JSONObject().apply {
                put("login", login)
                put("password", pass)
            }
        
            val (statusCode, responseBody) = BrilezoApi.executePost(
                "https://api.backend.example/api/v1/auth/login",
                payload.toString()
            )
        
            // Parsed before the status check, as in register, so error replies still yield the
            // server's message.
            val root = JSONObject(responseBody)
            if (statusCode in 200..299 && root.optBoolean("success", false)) {
                val token = root.optString("token", "")
                val userJson = root.getJSONObject("user")
                val session = UserSession.fromJsonObject(userJson, token)
                Result.success(session)
            } else {
                val msg = root.optString("message", "Login gagal. Periksa email/username dan password Anda.")
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Koneksi ke server BrileZo gagal."))
        }
    }

    /**
     * Loads the current user for a token; forceRefresh adds refresh=1 to the query. The reply
     * supplies only the user, so the session carries the token that was passed in. disconnectRiot
     * and verifyCustomToken call it.
     */
    internal suspend fun getMe(token: String, forceRefresh: Boolean = false): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val url = if (forceRefresh) "https://api.backend.example/api/v1/auth/me?refresh=1" else "https://api.backend.example/api/v1/auth/me"
            val (statusCode, responseBody) = BrilezoApi.executeGet(url, token)
        
            val root = JSONObject(responseBody)
            if (statusCode in 200..299 && root.optBoolean("success", false)) {
                val userJson = root.getJSONObject("user")
                val session = UserSession.fromJsonObject(userJson, token)
                Result.success(session)
            } else {
                // A failing reply without "message" becomes "Sesi tidak valid.".
                val errorMsg = root.optString("message", "Sesi tidak valid.")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Gagal memuat profil."))
        }
    }

    /**
     * Posts the Google profile fields, the ID token and isLoginOnly without a bearer token.
     * Success gives a session with the reply's token. "not_registered" gives
     * GoogleNotRegisteredException carrying the passed email, name, Google id and avatar (not the
     * ID token) plus the message. Any other reply fails with the message.
     */
    internal suspend fun googleNativeLogin(
        email: String,
        name: String,
        googleId: String,
        avatar: String,
        idToken: String,
        isLoginOnly: Boolean
    ): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val payload = JSONObject().apply {
                put("email", email)
                put("name", name)
                put("google_id", googleId)
                put("avatar", avatar)
                put("id_token", idToken)
                put("is_login_only", isLoginOnly)
            }
        
            val (statusCode, responseBody) = BrilezoApi.executePost(
                "https://api.backend.example/api/v1/auth/google-native",
                payload.toString()
            )
        
            val root = JSONObject(responseBody)
            if (statusCode in 200..299 && root.optBoolean("success", false)) {
                val token = root.optString("token", "")
                val userJson = root.getJSONObject("user")
                val session = UserSession.fromJsonObject(userJson, token)
                Result.success(session)
            } else if (root.optBoolean("not_registered", false)) {
                val msg = root.optString("message", "Akun Google belum terdaftar.")
                Result.failure(GoogleNotRegisteredException(email, name, googleId, avatar, msg))
            } else {
                val errorMsg = root.optString("message", "Login Google gagal.")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // The original exception is returned unchanged, as in riotLogin.
            Result.failure(e)
        }
    }

    /**
     * Attaches a Google account to the user of the bearer token. Unlike googleNativeLogin, there
     * is no isLoginOnly flag and no not-registered case. The updated user from the reply keeps the
     * existing token.
     */
    internal suspend fun linkGoogleNative(
        token: String,
        email: String,
        name: String,
        googleId: String,
        avatar: String,
        idToken: String
    ): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val payload = JSONObject().apply {
                put("email", email)
                put("name", name)
                put("google_id", googleId)
                put("avatar", avatar)
                put("id_token", idToken)
            }
            val (statusCode, responseBody) = BrilezoApi.executePost(
                "https://api.backend.example/api/v1/auth/link-google",
                payload.toString(),
                token
            )
            val root = JSONObject(responseBody)
            if (statusCode in 200..299 && root.optBoolean("success", false)) {
                val userJson = root.getJSONObject("user")
                val session = UserSession.fromJsonObject(userJson, token)
                Result.success(session)
            } else {
                Result.failure(Exception(root.optString("message", "Gagal menautkan Akun Google.")))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Koneksi gagal."))
        }
    }

    /**
     * Links the Riot account behind tokenUrl to the signed-in user. No token is read from the
     * reply; the returned session reuses the one passed in.
     */
    internal suspend fun linkRiot(token: String, tokenUrl: String): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val payload = JSONObject().apply {
                put("token_url", tokenUrl)
            }
            val (statusCode, responseBody) = BrilezoApi.executePost(
                "https://api.backend.example/api/v1/auth/link-riot",
                payload.toString(),
                token
            )
            val root = JSONObject(responseBody)
            if (statusCode in 200..299 && root.optBoolean("success", false)) {
                val userJson = root.getJSONObject("user")
                val session = UserSession.fromJsonObject(userJson, token)
                Result.success(session)
            } else {
                val errorMsg = root.optString("message", "Gagal menautkan akun Riot. Pastikan token URL valid.")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Koneksi gagal saat menautkan akun Riot."))
        }
    }

    /**
     * Fetches live match state with the bearer token and rebuilds it from the reply's "data"
     * object. A missing "data" becomes an empty object, giving the no-match default. For example,
     * {"success":true,"data":{"in_match":false}} yields inMatch false, state "NONE", stateLabel
     * "Tidak Ada Match Aktif" and empty teams.
     */
    internal suspend fun getLiveMatch(token: String): Result<BrilezoApi.LiveMatchData> = withContext(Dispatchers.IO) {
        try {
            val (statusCode, responseBody) = BrilezoApi.executeGet("https://api.backend.example/api/v1/app/live-match", token)
            val root = JSONObject(responseBody)

            if (statusCode in 200..299 && root.optBoolean("success", false)) {
                val data = root.optJSONObject("data") ?: JSONObject()
            
                val inMatch = data.optBoolean("in_match", false)
            
                val myTeam = mutableListOf<BrilezoApi.LiveMatchPlayer>()
                val myTeamJson = data.optJSONArray("my_team")
                // An absent array leaves the list empty. An element that is not an object makes
                // getJSONObject throw, which fails the whole call through the catch.
                if (myTeamJson != null) {
                    for (i in 0 until myTeamJson.length()) {
                        myTeam.add(BrilezoApi.parseLiveMatchPlayer(myTeamJson.getJSONObject(i)))
                    }
                }
            
                val enemyTeam = mutableListOf<BrilezoApi.LiveMatchPlayer>()
                val enemyTeamJson = data.optJSONArray("enemy_team")
                if (enemyTeamJson != null) {
                    for (i in 0 until enemyTeamJson.length()) {
                        enemyTeam.add(BrilezoApi.parseLiveMatchPlayer(enemyTeamJson.getJSONObject(i)))
                    }
                }
            
                // The arguments are positional and must follow LiveMatchData's property order;
                // swapping two String values would still compile. match_id falls back to null, so
                // matchId stays null when the key is absent.
                val live = BrilezoApi.LiveMatchData(
                    inMatch,
                    data.optString("state", "NONE"),
                    data.optString("state_label", "Tidak Ada Match Aktif"),
                    data.optString("message", ""),
                    data.optString("match_id", null),
                    data.optString("map_name", ""),
                    data.optString("map_splash", ""),
                    data.optString("queue_id", ""),
                    data.optString("mode_name", ""),
                    data.optString("server_pod", ""),
                    myTeam,
                    enemyTeam,
                    data.optBoolean("enemy_team_hidden", false),
                    data.optString("synced_at", "")
                )
                Result.success(live)
            } else {
                val msg = root.optString("message", "Gagal memuat status live match.")
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Koneksi ke server gagal."))
        }
    }

    /**
     * Calls the change-password endpoint with the bearer token; unlike changePassword, "otp_code"
     * is included only when non-empty. Any 2xx with "success" true counts, and the server's
     * message is surfaced on failures of any code.
     */
    suspend fun changePassword2(token: String, oldPass: String, newPass: String, otpCode: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "https://app.example/api/v1/auth/change-password"
            val bodyJson = JSONObject().apply {
                put("old_password", oldPass)
                put("new_password", newPass)
                if (otpCode.isNotEmpty()) put("otp_code", otpCode)
            }.toString()

            val (code, respBody) = BrilezoApi.executePost(url, bodyJson, token)
            val respJson = JSONObject(respBody)
        
            if (code in 200..299 && respJson.optBoolean("success", false)) {
                Result.success(respJson.optString("message", "Password berhasil diubah."))
            } else {
                val err = respJson.optString("message", "Gagal mengubah password.")
                Result.failure(Exception(err))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Koneksi gagal."))
        }
    }

    /**
     * Like checkAppUpdate, except that any 2xx with "success" true counts and the server's message
     * is reported on failure. Missing keys fall back to built-in defaults, including a default
     * download address.
     */
    suspend fun checkAppUpdate2(versionCode: Int): Result<BrilezoApi.AppUpdateInfo> = withContext(Dispatchers.IO) {
        try {
            val urlString = "https://app.example/api/v1/app/check-update?version_code=$versionCode"
            val (code, respBody) = BrilezoApi.executeGet(urlString)
            val respJson = JSONObject(respBody)
        
            if (code in 200..299 && respJson.optBoolean("success", false)) {
                Result.success(
                    BrilezoApi.AppUpdateInfo(
                        latestVersion = respJson.optString("latest_version", "1.2.7"),
                        latestVersionCode = respJson.optInt("latest_version_code", 10),
                        updateAvailable = respJson.optBoolean("update_available", false),
                        title = respJson.optString("title", "Pembaruan Aplikasi"),
                        changelog = respJson.optString("changelog", ""),
                        downloadUrl = respJson.optString("download_url", "https://app.example/download/app.apk"),
                        forceUpdate = respJson.optBoolean("force_update", false)
                    )
                )
            } else {
                val err = respJson.optString("message", "Gagal memeriksa pembaruan.")
                Result.failure(Exception(err))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Koneksi gagal saat memeriksa pembaruan."))
        }
    }

    /**
     * Deletes the token's account with only the password in the body; a failing reply without
     * "message" suggests checking the password.
     */
    suspend fun deleteAccount2(token: String, pass: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "https://app.example/api/v1/auth/delete-account"
            val bodyJson = JSONObject().apply {
                put("password", pass)
            }.toString()

            val (code, respBody) = BrilezoApi.executePost(url, bodyJson, token)
            val respJson = JSONObject(respBody)
        
            if (code in 200..299 && respJson.optBoolean("success", false)) {
                Result.success(respJson.optString("message", "Akun berhasil dihapus permanen."))
            } else {
                val err = respJson.optString("message", "Gagal menghapus akun. Periksa password Anda.")
                Result.failure(Exception(err))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Koneksi gagal."))
        }
    }

    /**
     * Same endpoint as deleteAccount2 plus "otp_code"; "password" is added only when non-empty, so
     * an OTP-only request carries no password key.
     */
    suspend fun deleteAccountWithOtp2(token: String, otpCode: String, pass: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "https://app.example/api/v1/auth/delete-account"
            val bodyJson = JSONObject().apply {
                put("otp_code", otpCode)
                if (pass.isNotEmpty()) put("password", pass)
            }.toString()

            val (code, respBody) = BrilezoApi.executePost(url, bodyJson, token)
            val respJson = JSONObject(respBody)
        
            if (code in 200..299 && respJson.optBoolean("success", false)) {
                Result.success(respJson.optString("message", "Akun berhasil dihapus permanen."))
            } else {
                val err = respJson.optString("message", "Gagal menghapus akun.")
                Result.failure(Exception(err))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Koneksi gagal."))
        }
    }

    /**
     * Makes one request with an empty JSON body and reads the updated user from that reply, unlike
     * disconnectRiot, which makes a second getMe call. A 2xx reply lacking "user" fails through
     * getJSONObject.
     */
    suspend fun disconnectRiot2(token: String): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val url = "https://app.example/api/v1/auth/disconnect-riot"
            val (code, respBody) = BrilezoApi.executePost(url, "{}", token)
            val respJson = JSONObject(respBody)
        
            if (code in 200..299 && respJson.optBoolean("success", false)) {
                val userObj = respJson.getJSONObject("user")
                val session = UserSession.fromJsonObject(userObj, token)
                Result.success(session)
            } else {
                val err = respJson.optString("message", "Gagal memutuskan akun Riot.")
                Result.failure(Exception(err))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Koneksi gagal."))
        }
    }

    /**
     * Sends only "identity" without a token. Success carries the reply's "email", or the identity
     * passed in when that key is absent. A non-JSON body fails with the parser's message, not a
     * "Server Error" text.
     */
    suspend fun forgotPassword2(identity: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "https://app.example/api/v1/auth/forgot-password"
            val bodyJson = JSONObject().apply {
                put("identity", identity)
            }.toString()

            val (code, respBody) = BrilezoApi.executePost(url, bodyJson)
            val respJson = JSONObject(respBody)
        
            if (code in 200..299 && respJson.optBoolean("success", false)) {
                val email = respJson.optString("email", identity)
                Result.success(email)
            } else {
                val err = respJson.optString("message", "Gagal mengirim kode OTP.")
                Result.failure(Exception(err))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Koneksi gagal saat mengirim kode OTP."))
        }
    }

    /**
     * The token from the web sign-in deep link is a backend session token: the user it belongs to
     * comes from getMe. Null when the backend refuses it.
     */
    suspend fun verifyCustomToken(token: String): UserSession? = getMe(token).getOrNull()
}
