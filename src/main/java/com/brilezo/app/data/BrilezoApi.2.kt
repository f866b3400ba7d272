package com.brilezo.app.data

import java.io.OutputStreamWriter
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Every public call switches to Dispatchers.IO and reports errors as Result.failure instead of
 * throwing, so callers can invoke them from the main thread.
 */
object BrilezoApi {
    /**
     * All backend endpoints are built by appending a script name to this base path.
     */
    private const val BASE_URL = "https://app-backend.example/api/v1/auth"

    /** URL OAuth Riot */
    const val RIOT_AUTH_URL = "https://auth.riotgames.com/authorize?redirect_uri=http%3A%2F%2Flocalhost%2Fredirect&client_id=riot-client&response_type=token%20id_token&nonce=1&scope=openid%20link%20ban%20lol_region%20account"

    /**
     * Defaults match the fallbacks in parseLiveMatchPlayer, so a player with missing fields still
     * renders with placeholder text.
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
     * The defaults describe the "no active match" state that getLiveMatch also falls back to when
     * fields are absent.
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
     * Succeeds only for HTTP 200 with status "success". Any other reply, including an error body
     * with a message, gives the same generic failure.
     */
    suspend fun checkAppUpdate(versionCode: Int): Result<AppUpdateInfo> = withContext(Dispatchers.IO) {
        try {
            val responseData = executeGet("$BASE_URL/app_update.php?version_code=$versionCode")
            val code = responseData.first
            val responseBody = responseData.second
            
            // The body of non-200 replies is ignored here.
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
            // Reached both for non-200 codes and for a 200 whose status is not "success".
            Result.failure(Exception("Primary update check failed"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unified POST request helper. Reads from errorStream as well to parse HTTP error JSON responses!
     */
    private fun executePost(url: String, bodyJson: String, token: String? = null): Pair<Int, String?> {
        // The cast throws ClassCastException for a non-https URL. The caller's catch turns that
        // into a failed Result, like any other exception from this helper.
        val connection = URL(url).openConnection() as HttpsURLConnection
        connection.requestMethod = "POST"
        // Connect and read each have their own 15 s limit, so a slow server can take up to about
        // 30 s before SocketTimeoutException is thrown.
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        connection.doInput = true
        // doOutput must be true before the output stream is requested, or getting it fails.
        connection.doOutput = true

        // Pasang header standar
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        connection.setRequestProperty("Accept", "application/json")
        // The header is sent only for a non-null, non-empty token. An empty token means an
        // anonymous request, not "Bearer ".
        if (!token.isNullOrEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer $token")
        }

        // Tulis body JSON secara native UTF-8
        OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
            writer.write(bodyJson)
            writer.flush()
        }

        // A 4xx or 5xx reply does not throw here. Only connection failures and timeouts throw, and
        // the callers' catch blocks turn those into Result.failure.
        val code = connection.responseCode
        // For error codes HttpURLConnection throws when inputStream is read, so error bodies come
        // from errorStream. errorStream can be null when the server sent no body, hence the safe
        // calls below.
        val stream = if (code in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }

        // The second value is never null. When there is no stream the result is an empty string.
        // In the callers' error branches, JSONObject("") throws, so an empty 500 reply becomes
        // "Server Error (Code 500)".
        val responseText = stream?.bufferedReader()?.use { it.readText() } ?: ""
        return Pair(code, responseText)
    }

    /**
     * Unified GET request helper.
     */
    private fun executeGet(url: String, token: String? = null): Pair<Int, String?> {
        val connection = URL(url).openConnection() as HttpsURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 15000
        connection.readTimeout = 15000

        connection.setRequestProperty("Accept", "application/json")
        if (!token.isNullOrEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer $token")
        }

        // Reading responseCode sends the GET. Error statuses are returned, not thrown.
        val code = connection.responseCode
        val stream = if (code in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }

        val responseText = stream?.bufferedReader()?.use { it.readText() } ?: ""
        return Pair(code, responseText)
    }

    suspend fun login(email: String, pass: String): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "login")
                put("email", email)
                put("password", pass)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/login.php", bodyJson)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    // getJSONObject, getInt and getString throw when a field is missing. The catch
                    // below reports that as "Kesalahan sistem: …" rather than as a login failure.
                    val userData = data.getJSONObject("data")
                    val session = UserSession(
                        id = userData.getInt("id"),
                        name = userData.getString("name"),
                        email = userData.getString("email"),
                        username = userData.getString("username"),
                        role = userData.getString("role"),
                        avatar = userData.optString("avatar", ""),
                        riotId = userData.optString("riot_id", null),
                        riotPuuid = userData.optString("riot_puuid", null),
                        riotRegion = userData.optString("riot_region", null),
                        riotCardUrl = userData.optString("riot_card_url", null),
                        riotCardSmall = userData.optString("riot_card_small", null),
                        riotVisibility = userData.optInt("riot_visibility", 1).also { Prefs.setRiotVisibility(it) },
                        hasGoogle = userData.optBoolean("has_google", false),
                        needsRiotLink = userData.optBoolean("needs_riot_link", false),
                        riotWallet = userData.optString("riot_wallet", null),
                        favoriteSkins = userData.optJSONArray("favorite_skins")?.let { favs ->
                            (0 until favs.length()).map { i ->
                                val fav = favs.getJSONObject(i)
                                // Each favourite needs uuid, name and icon. One malformed entry
                                // throws and fails the whole login. The uuid is reused as id and
                                // as the only level uuid, and videoUrl stays empty.
                                val uuid = fav.getString("uuid")
                                StoreSkin(
                                    id = uuid,
                                    uuid = uuid,
                                    name = fav.getString("name"),
                                    icon = fav.getString("icon"),
                                    levelUuids = listOf(uuid),
                                    videoUrl = ""
                                )
                            }
                        } ?: emptyList()
                    )
                    // A null wallet from the server falls back to the last cached value, so the
                    // balance is not lost when the server omits it.
                    val finalSession = session.copy(
                        riotWallet = session.riotWallet ?: Prefs.getRiotWallet()
                    )
                    // The session is saved before success is returned, so callers can read it from
                    // Prefs at once.
                    Prefs.saveUserSession(finalSession)
                    Result.success(finalSession)
                } else {
                    // An HTTP 200 whose status is not "success" is a rejected login. The server's
                    // message is shown, with a local fallback.
                    Result.failure(Exception(data.optString("message", "Gagal masuk akun.")))
                }
            } else {
                // Non-200 replies use the server's JSON message when the body parses. Otherwise
                // the status code goes into the text.
                val errorMsg = responseText?.let {
                    try { JSONObject(it).optString("message", "Server Error (Code $code)") } catch (e: Exception) { "Server Error (Code $code)" }
                } ?: "Network Error or Timeout"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Every exception, including JSON parse errors of a 200 body, is wrapped with its
            // message, so the Result is always returned and never thrown.
            Result.failure(Exception("Kesalahan sistem: ${e.message}"))
        }
    }

    suspend fun googleNativeLogin(
        email: String,
        name: String,
        googleId: String,
        avatar: String,
        idToken: String,
        isLoginOnly: Boolean = false
    ): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "google_native")
                put("email", email)
                put("name", name)
                put("google_id", googleId)
                put("avatar", avatar)
                put("id_token", idToken)
                // Sent as a JSON boolean so the server can refuse to create an account in this
                // flow.
                put("is_login_only", isLoginOnly)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/google_native.php", bodyJson)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    val userData = data.getJSONObject("data")
                    // Built field by field like login, except that hasGoogle defaults to true when
                    // the server omits it.
                    val session = UserSession(
                        id = userData.getInt("id"),
                        name = userData.getString("name"),
                        email = userData.getString("email"),
                        username = userData.getString("username"),
                        role = userData.getString("role"),
                        avatar = userData.optString("avatar", ""),
                        riotId = userData.optString("riot_id", null),
                        riotPuuid = userData.optString("riot_puuid", null),
                        riotRegion = userData.optString("riot_region", null),
                        riotCardUrl = userData.optString("riot_card_url", null),
                        riotCardSmall = userData.optString("riot_card_small", null),
                        riotVisibility = userData.optInt("riot_visibility", 1).also { Prefs.setRiotVisibility(it) },
                        hasGoogle = userData.optBoolean("has_google", true),
                        needsRiotLink = userData.optBoolean("needs_riot_link", false),
                        riotWallet = userData.optString("riot_wallet", null),
                        favoriteSkins = userData.optJSONArray("favorite_skins")?.let { favs ->
                            (0 until favs.length()).map { i ->
                                val fav = favs.getJSONObject(i)
                                val uuid = fav.getString("uuid")
                                StoreSkin(
                                    id = uuid,
                                    uuid = uuid,
                                    name = fav.getString("name"),
                                    icon = fav.getString("icon"),
                                    levelUuids = listOf(uuid),
                                    videoUrl = ""
                                )
                            }
                        } ?: emptyList()
                    )
                    val finalSession = session.copy(
                        riotWallet = session.riotWallet ?: Prefs.getRiotWallet()
                    )
                    Prefs.saveUserSession(finalSession)
                    Result.success(finalSession)
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal masuk via Google.")))
                }
            } else {
                val errorMsg = responseText?.let {
                    try { JSONObject(it).optString("message", "Server Error (Code $code)") } catch (e: Exception) { "Server Error (Code $code)" }
                } ?: "Network Error or Timeout"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Kesalahan sistem: ${e.message}"))
        }
    }

    /**
     * The body carries no "action" field. The endpoint alone selects the operation.
     */
    suspend fun sendRegistrationOtp(email: String, username: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("email", email)
                put("username", username)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/send_otp.php", bodyJson)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    Result.success(data.optString("message", "Kode OTP terkirim!"))
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal mengirim kode OTP.")))
                }
            } else {
                val errorMsg = responseText?.let {
                    try { JSONObject(it).optString("message", "Server Error (Code $code)") } catch (e: Exception) { "Server Error (Code $code)" }
                } ?: "Tidak ada respon dari server. Periksa koneksi internet."
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Kesalahan sistem: ${e.message}"))
        }
    }

    suspend fun register(
        name: String,
        username: String,
        email: String,
        pass: String,
        otpCode: String = "",
        riotTokenUrl: String = ""
    ): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            // otp_code and riot_token_url are always sent, as empty strings when the caller gives
            // none.
            val bodyJson = JSONObject().apply {
                put("action", "register")
                put("name", name)
                put("username", username)
                put("email", email)
                put("password", pass)
                put("otp_code", otpCode)
                put("riot_token_url", riotTokenUrl)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/register.php", bodyJson)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    val userData = data.getJSONObject("data")
                    val session = UserSession(
                        id = userData.getInt("id"),
                        name = userData.getString("name"),
                        email = userData.getString("email"),
                        username = userData.getString("username"),
                        role = userData.getString("role"),
                        avatar = userData.optString("avatar", ""),
                        riotId = userData.optString("riot_id", null),
                        riotPuuid = userData.optString("riot_puuid", null),
                        riotRegion = userData.optString("riot_region", null),
                        riotCardUrl = userData.optString("riot_card_url", null),
                        riotCardSmall = userData.optString("riot_card_small", null),
                        riotVisibility = userData.optInt("riot_visibility", 1).also { Prefs.setRiotVisibility(it) },
                        hasGoogle = userData.optBoolean("has_google", false),
                        needsRiotLink = userData.optBoolean("needs_riot_link", false),
                        riotWallet = userData.optString("riot_wallet", null),
                        favoriteSkins = userData.optJSONArray("favorite_skins")?.let { favs ->
                            (0 until favs.length()).map { i ->
                                val fav = favs.getJSONObject(i)
                                val uuid = fav.getString("uuid")
                                StoreSkin(
                                    id = uuid,
                                    uuid = uuid,
                                    name = fav.getString("name"),
                                    icon = fav.getString("icon"),
                                    levelUuids = listOf(uuid),
                                    videoUrl = ""
                                )
                            }
                        } ?: emptyList()
                    )
                    val finalSession = session.copy(
                        riotWallet = session.riotWallet ?: Prefs.getRiotWallet()
                    )
                    Prefs.saveUserSession(finalSession)
                    Result.success(finalSession)
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal mendaftarkan akun.")))
                }
            } else {
                val errorMsg = responseText?.let {
                    try { JSONObject(it).optString("message", "Server Error (Code $code)") } catch (e: Exception) { "Server Error (Code $code)" }
                } ?: "Network Error or Timeout"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Kesalahan sistem: ${e.message}"))
        }
    }

    /** Login via Riot OAuth */
    suspend fun riotLogin(tokenUrl: String): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                // Same login.php endpoint and action as linkRiot, but without session_token. The
                // server reply here is turned into a full session and saved.
                put("action", "link_riot")
                put("token_url", tokenUrl)
                // Tanpa session_token
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/login.php", bodyJson)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    val userData = data.getJSONObject("data")
                    val session = UserSession(
                        id = userData.getInt("id"),
                        name = userData.getString("name"),
                        email = userData.getString("email"),
                        username = userData.getString("username"),
                        role = userData.getString("role"),
                        avatar = userData.optString("avatar", ""),
                        riotId = userData.optString("riot_id", null),
                        riotPuuid = userData.optString("riot_puuid", null),
                        riotRegion = userData.optString("riot_region", null),
                        riotCardUrl = userData.optString("riot_card_large", null),
                        riotCardSmall = userData.optString("riot_card_small", null),
                        riotVisibility = userData.optInt("riot_visibility", 1).also { Prefs.setRiotVisibility(it) },
                        hasGoogle = userData.optBoolean("has_google", false),
                        needsRiotLink = userData.optBoolean("needs_riot_link", false),
                        riotWallet = userData.optString("riot_wallet", null)
                            .takeIf { it != null && it != "null" && it.isNotEmpty() && it != "0" },
                        favoriteSkins = userData.optJSONArray("favorite_skins")?.let { favs ->
                            (0 until favs.length()).map { i ->
                                val fav = favs.getJSONObject(i)
                                val uuid = fav.getString("uuid")
                                StoreSkin(
                                    id = uuid,
                                    uuid = uuid,
                                    name = fav.getString("name"),
                                    icon = fav.getString("icon"),
                                    levelUuids = listOf(uuid),
                                    videoUrl = ""
                                )
                            }
                        } ?: emptyList()
                    )
                    val finalSession = session.copy(
                        riotWallet = session.riotWallet ?: Prefs.getRiotWallet()
                    )
                    Prefs.saveUserSession(finalSession)
                    Result.success(finalSession)
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal terhubung ke akun Riot.")))
                }
            } else {
                val errorMsg = responseText?.let {
                    try { JSONObject(it).optString("message", "Server Error (Code $code)") } catch (e: Exception) { "Server Error (Code $code)" }
                } ?: "Network Error or Timeout"
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Kesalahan sistem: ${e.message}"))
        }
    }


    suspend fun forgotPassword(identity: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "forgot_password")
                put("identity", identity)
            }.toString()

            // Success and failure both carry the server's message, with local fallbacks in
            // Indonesian.
            val (code, responseText) = executePost("$BASE_URL/forgot_password.php", bodyJson)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    Result.success(data.optString("message", "Kode OTP terkirim!"))
                } else {
                    Result.failure(Exception(data.optString("message", "Pengguna tidak ditemukan.")))
                }
            } else {
                val errorMsg = responseText?.let {
                    try { JSONObject(it).optString("message", "Server Error (Code $code)") } catch (e: Exception) { "Server Error (Code $code)" }
                } ?: "Tidak ada respon dari server. Periksa koneksi internet."
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Kesalahan sistem: ${e.message}"))
        }
    }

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

    suspend fun resetPassword(email: String, otpCode: String, newPass: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "reset_password")
                put("email", email)
                put("otp_code", otpCode)
                put("new_password", newPass)
            }.toString()

            // The OTP is sent again with the new password, so resetting does not depend on an
            // earlier verifyOtp call.
            val (code, responseText) = executePost("$BASE_URL/reset_password.php", bodyJson)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    Result.success(data.optString("message", "Sandi berhasil diubah."))
                } else {
                    Result.failure(Exception(data.optString("message", "Sandi baru tidak valid.")))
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

    suspend fun getMe(token: String, forceRefresh: Boolean = false): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            // force=1 is added only when forceRefresh is true. Otherwise the server may answer
            // from its own state.
            val url = if (forceRefresh) "$BASE_URL/me.php?force=1" else "$BASE_URL/me.php"
            val (code, responseText) = executeGet(url, token)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    val userData = data.getJSONObject("data")
                    val session = UserSession(
                        id = userData.getInt("id"),
                        name = userData.getString("name"),
                        email = userData.getString("email"),
                        username = userData.getString("username"),
                        role = userData.getString("role"),
                        avatar = userData.optString("avatar", ""),
                        riotId = userData.optString("riot_id", null),
                        riotPuuid = userData.optString("riot_puuid", null),
                        riotRegion = userData.optString("riot_region", null),
                        riotCardUrl = userData.optString("riot_card_url", null),
                        riotCardSmall = userData.optString("riot_card_small", null),
                        riotVisibility = userData.optInt("riot_visibility", 1).also { Prefs.setRiotVisibility(it) },
                        hasGoogle = userData.optBoolean("has_google", false),
                        needsRiotLink = userData.optBoolean("needs_riot_link", false),
                        riotWallet = userData.optString("riot_wallet", null),
                        favoriteSkins = userData.optJSONArray("favorite_skins")?.let { favs ->
                            (0 until favs.length()).map { i ->
                                val fav = favs.getJSONObject(i)
                                val uuid = fav.getString("uuid")
                                StoreSkin(
                                    id = uuid,
                                    uuid = uuid,
                                    name = fav.getString("name"),
                                    icon = fav.getString("icon"),
                                    levelUuids = listOf(uuid),
                                    videoUrl = ""
                                )
                            }
                        } ?: emptyList()
                    )
                    // Smart Merge: Jangan kasih hilang kalau server kosongin wallet (kasih saldo ter-cache)
                    val finalSession = session.copy(
                        riotWallet = session.riotWallet ?: Prefs.getRiotWallet()
                    )
                    Prefs.saveUserSession(finalSession)
                    Result.success(finalSession)
                } else {
                    // Any non-success status is reported as an expired session, whatever message
                    // the server sent.
                    Result.failure(Exception("Sesi telah berakhir."))
                }
            } else {
                // Non-200 replies lose the server message and the status code.
                Result.failure(Exception("Gagal memuat profil."))
            }
        } catch (e: Exception) {
            // e.message can be null, which gives an exception with no message.
            Result.failure(Exception(e.message))
        }
    }

    suspend fun linkRiot(token: String, tokenUrl: String): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "link_riot")
                put("token_url", tokenUrl)
                // The session token travels in the body here, not in the Authorization header used
                // by the me.php calls.
                put("session_token", token)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/login.php", bodyJson)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    // After a successful link the fresh profile comes from getMe. If that fetch
                    // fails, the whole call fails even though the link was made.
                    getMe(token)
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal menghubungkan Riot ID.")))
                }
            } else {
                Result.failure(Exception("Kesalahan server."))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message))
        }
    }

    suspend fun disconnectRiot(token: String): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "unlink_riot")
            }.toString()

            // The token goes in the Authorization header. The action field selects the operation
            // on me.php.
            val (code, responseText) = executePost("$BASE_URL/me.php", bodyJson, token)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    // The refreshed session from getMe, which is also saved to Prefs, is the
                    // result.
                    getMe(token)
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal memutuskan Riot ID.")))
                }
            } else {
                Result.failure(Exception("Kesalahan server."))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message))
        }
    }

    suspend fun deleteAccount(token: String, pass: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "delete_account")
                put("password", pass)
            }.toString()

            // A password-only delete. deleteAccountWithOtp sends the same action with an OTP as
            // well.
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
     * Only asks the server to email a code. The deletion itself is deleteAccountWithOtp.
     */
    suspend fun requestDeleteAccountOtp(token: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "request_delete_otp")
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/me.php", bodyJson, token)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    Result.success(data.optString("message", "Kode OTP telah dikirim ke email Anda."))
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal mengirim OTP.")))
                }
            } else {
                Result.failure(Exception("Kesalahan server."))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message))
        }
    }

    suspend fun deleteAccountWithOtp(token: String, otpCode: String, pass: String = ""): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "delete_account")
                put("otp_code", otpCode)
                // Sent even when empty, which is the default, so an OTP-only delete passes "" as
                // the password.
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
     * Name and icon are sent with the uuid, matching the fields read back from favorite_skins in
     * the session.
     */
    suspend fun toggleFavoriteSkin(token: String, skin: StoreSkin): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "toggle_favorite")
                put("uuid", skin.uuid)
                put("name", skin.name)
                put("icon", skin.icon)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/me.php", bodyJson, token)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    // Returns the favourite state after the toggle as reported by the server. A
                    // reply without is_favorite reads as false.
                    Result.success(data.optBoolean("is_favorite", false))
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal mengubah status favorit.")))
                }
            } else {
                Result.failure(Exception("Kesalahan server."))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message))
        }
    }

    suspend fun changePassword(token: String, oldPass: String, newPass: String, otpCode: String = ""): Result<String> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "change_password")
                put("old_password", oldPass)
                put("new_password", newPass)
                // Sent as "" when the caller has no OTP.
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

    suspend fun linkGoogleNative(
        token: String,
        email: String,
        name: String,
        googleId: String,
        avatar: String,
        idToken: String
    ): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("action", "link_google_native")
                put("email", email)
                put("name", name)
                put("google_id", googleId)
                put("avatar", avatar)
                put("id_token", idToken)
            }.toString()

            val (code, responseText) = executePost("$BASE_URL/me.php", bodyJson, token)
            if (code == 200 && responseText != null) {
                val data = JSONObject(responseText)
                if (data.optString("status") == "success") {
                    // A successful link is followed by getMe, so the caller receives the updated
                    // session with hasGoogle from the server.
                    getMe(token)
                } else {
                    Result.failure(Exception(data.optString("message", "Gagal menautkan akun Google.")))
                }
            } else {
                Result.failure(Exception("Kesalahan server."))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message))
        }
    }

    suspend fun getLiveMatch(token: String): Result<LiveMatchData> = withContext(Dispatchers.IO) {
        try {
            val (code, responseText) = executeGet("$BASE_URL/live_match.php", token)
            if (code == 200 && responseText != null) {
                val root = JSONObject(responseText)
                // No status check is made here. A 200 reply must still carry a "data" object, or
                // getJSONObject throws and the catch reports a system error.
                val data = root.getJSONObject("data")

                // A missing team array gives an empty team, not a failure.
                val myTeamJson = data.optJSONArray("my_team") ?: org.json.JSONArray()
                val myTeam = mutableListOf<LiveMatchPlayer>()
                for (i in 0 until myTeamJson.length()) {
                    // A non-object entry in the array throws and fails the whole call.
                    myTeam.add(parseLiveMatchPlayer(myTeamJson.getJSONObject(i)))
                }

                val enemyTeamJson = data.optJSONArray("enemy_team") ?: org.json.JSONArray()
                val enemyTeam = mutableListOf<LiveMatchPlayer>()
                for (i in 0 until enemyTeamJson.length()) {
                    enemyTeam.add(parseLiveMatchPlayer(enemyTeamJson.getJSONObject(i)))
                }

                Result.success(
                    LiveMatchData(
                        inMatch = data.optBoolean("in_match", false),
                        state = data.optString("state", "NONE"),
                        stateLabel = data.optString("state_label", "Tidak Ada Match Aktif"),
                        message = data.optString("message", ""),
                        matchId = data.optString("match_id", null),
                        mapName = data.optString("map_name", ""),
                        mapSplash = data.optString("map_splash", ""),
                        queueId = data.optString("queue_id", ""),
                        modeName = data.optString("mode_name", ""),
                        serverPod = data.optString("server_pod", ""),
                        myTeam = myTeam,
                        enemyTeam = enemyTeam,
                        enemyTeamHidden = data.optBoolean("enemy_team_hidden", false),
                        syncedAt = data.optString("synced_at", "")
                    )
                )
            } else {
                // Same error handling as the auth calls: the server message when the body parses,
                // otherwise the status code.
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
     * Every field is optional. A missing key takes the same default as LiveMatchPlayer, for
     * example tier 0 with "Unranked" and level 1.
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
}
