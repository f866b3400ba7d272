package com.brilezo.app.data

import org.json.JSONObject

internal suspend fun login(login: String, pass: String): Result<UserSession> {
    return try {
        val payload = JSONObject().apply {
            // The server field is "login", which the fallback text below treats as either email or
            // username.
            put("login", login)
            put("password", pass)
        }
        
        val (statusCode, responseBody) = BrilezoApi.executePost(
            "https://api.backend.example/api/v1/auth/login",
            payload.toString()
        )
        
        val root = JSONObject(responseBody)
        if (statusCode in 200..299 && root.optBoolean("success", false)) {
            // A missing "token" gives an empty-string token, not a failure.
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
