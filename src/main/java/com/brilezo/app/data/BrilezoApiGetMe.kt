package com.brilezo.app.data

import org.json.JSONObject

internal suspend fun getMe(forceRefresh: Boolean, token: String): Result<UserSession> {
    return try {
        // forceRefresh only adds refresh=1 to the query. The token is sent either way.
        val url = if (forceRefresh) "https://api.backend.example/api/v1/auth/me?refresh=1" else "https://api.backend.example/api/v1/auth/me"
        val (statusCode, responseBody) = BrilezoApi.executeGet(url, token)
        
        val root = JSONObject(responseBody)
        if (statusCode in 200..299 && root.optBoolean("success", false)) {
            // getJSONObject throws when "user" is absent, so a success body without it still ends
            // as a failure.
            val userJson = root.getJSONObject("user")
            // The session keeps the caller's token, because this response does not issue one.
            val session = UserSession.fromJsonObject(userJson, token)
            Result.success(session)
        } else {
            val errorMsg = root.optString("message", "Sesi tidak valid.")
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        Result.failure(Exception(e.message ?: "Gagal memuat profil."))
    }
}
