package com.brilezo.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object BrilezoApi {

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
        // The network call and JSON parsing run on the IO dispatcher, so callers may invoke this
        // from the main thread.
        return withContext(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    put("name", name)
                    put("username", username)
                    put("email", email)
                    put("password", pass) // Password plaintext untuk registrasi
                    // Empty values leave the key out entirely instead of sending an empty string.
                    if (otpCode.isNotEmpty()) put("otp_code", otpCode)
                    if (riotTokenUrl.isNotEmpty()) put("riot_token_url", riotTokenUrl)
                }
                val (code, responseBody) = executePost("https://api.backend.example/api/v1/auth/register", json.toString())

                val resJson = JSONObject(responseBody)
                // Success needs both a 2xx status and success=true. Any other reply is still
                // parsed for its message. A body that is not JSON throws here and ends up in the
                // catch below.
                if (code in 200..299 && resJson.optBoolean("success", false)) {
                    val token = resJson.optString("token", "")
                    // getJSONObject throws when "user" is missing, so a 2xx reply without it
                    // becomes a failure through the catch. A missing token instead becomes an
                    // empty string.
                    val userObj = resJson.getJSONObject("user")
                    val session = UserSession.fromJsonObject(userObj, token)
                    Result.success(session)
                } else {
                    val msg = resJson.optString("message", "Pendaftaran gagal. Periksa kelengkapan data Anda.")
                    Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                // e.message can be null, hence the fallback text.
                Result.failure(Exception(e.message ?: "Koneksi ke server BrileZo gagal."))
            }
        }
    }

    /**
     * Meminta kode OTP untuk penghapusan akun pengguna.
     */
    suspend fun requestDeleteAccountOtp(token: String): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                // The body is an empty JSON object; only the token is passed along.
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
                    // Falls back to the token URL passed in, so the exception always carries a
                    // token URL.
                    val url = resJson.optString("token_url", tokenUrl)
                    val msg = resJson.optString("message", "Akun Riot Games belum terhubung ke akun BrileZo.")
                    Result.failure(RiotNotRegisteredException(gameName, tag, puuid, url, msg))
                } else {
                    val msg = resJson.optString("message", "Gagal login dengan akun Riot Games.")
                    Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                // Unlike the other calls, the caught exception is passed on as is, so callers see
                // its original type rather than a plain Exception holding only its message.
                Result.failure(e)
            }
        }
    }

    /**
     * Mengirim kode OTP pendaftaran ke email pengguna.
     */
    suspend fun sendRegistrationOtp(email: String, username: String): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    put("email", email)
                    put("username", username)
                }
                val (code, responseBody) = executePost("https://api.backend.example/api/v1/auth/send-register-otp", json.toString())

                val resJson = JSONObject(responseBody)
                if (code in 200..299 && resJson.optBoolean("success", false)) {
                    // Returns the address the server reports, or the one passed in if the reply
                    // omits it.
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
        return withContext(Dispatchers.IO) {
            try {
                val json = JSONObject().apply {
                    // The whole skin record is sent, not just its id.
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
                    // The value is the favorite state after the toggle. A reply without
                    // is_favorite reads as false.
                    Result.success(resJson.optBoolean("is_favorite", false))
                } else {
                    Result.failure(Exception(resJson.optString("message", "Gagal memperbarui favorit.")))
                }
            } catch (e: Exception) {
                Result.failure(Exception(e.message ?: "Koneksi gagal."))
            }
        }
    }

}
