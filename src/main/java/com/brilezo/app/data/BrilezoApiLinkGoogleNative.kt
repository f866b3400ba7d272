package com.brilezo.app.data

import org.json.JSONObject

internal suspend fun linkGoogleNative(
    token: String,
    email: String,
    name: String,
    googleId: String,
    avatar: String,
    idToken: String
): Result<UserSession> {
    return try {
        val payload = JSONObject().apply {
            put("email", email)
            put("name", name)
            put("google_id", googleId)
            put("avatar", avatar)
            put("id_token", idToken)
        }
        // Authenticated with the current session token.
        val (statusCode, responseBody) = BrilezoApi.executePost(
            "https://api.backend.example/api/v1/auth/link-google",
            payload.toString(),
            token
        )
        val root = JSONObject(responseBody)
        if (statusCode in 200..299 && root.optBoolean("success", false)) {
            val userJson = root.getJSONObject("user")
            // The session is rebuilt with the token passed in, not one taken from the response.
            val session = UserSession.fromJsonObject(userJson, token)
            Result.success(session)
        } else {
            // Every non-success reply becomes a plain Exception. This call has no not_registered
            // case.
            Result.failure(Exception(root.optString("message", "Gagal menautkan Akun Google.")))
        }
    } catch (e: Exception) {
        // The fixed text is used only when the exception has no message.
        Result.failure(Exception(e.message ?: "Koneksi gagal."))
    }
}
