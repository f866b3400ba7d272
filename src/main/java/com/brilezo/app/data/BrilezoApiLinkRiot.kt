package com.brilezo.app.data

import org.json.JSONObject

internal suspend fun linkRiot(token: String, tokenUrl: String): Result<UserSession> {
    return try {
        val payload = JSONObject().apply {
            put("token_url", tokenUrl)
        }
        // The caller's session token authorizes the link, and the only payload is the token URL.
        val (statusCode, responseBody) = BrilezoApi.executePost(
            "https://api.backend.example/api/v1/auth/link-riot",
            payload.toString(),
            token
        )
        val root = JSONObject(responseBody)
        if (statusCode in 200..299 && root.optBoolean("success", false)) {
            val userJson = root.getJSONObject("user")
            // The linked session keeps the same token the caller supplied.
            val session = UserSession.fromJsonObject(userJson, token)
            Result.success(session)
        } else {
            val errorMsg = root.optString("message", "Gagal menautkan akun Riot. Pastikan token URL valid.")
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        // The fixed text is used only when the exception has no message.
        Result.failure(Exception(e.message ?: "Koneksi gagal saat menautkan akun Riot."))
    }
}
