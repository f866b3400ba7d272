package com.brilezo.app.data

import org.json.JSONObject

internal suspend fun googleNativeLogin(
    email: String,
    name: String,
    googleId: String,
    avatar: String,
    idToken: String,
    isLoginOnly: Boolean
): Result<UserSession> {
    return try {
        val payload = JSONObject().apply {
            put("email", email)
            put("name", name)
            put("google_id", googleId)
            put("avatar", avatar)
            put("id_token", idToken)
            put("is_login_only", isLoginOnly)
        }
        
        // This request carries no bearer token, since the token comes from its response.
        val (statusCode, responseBody) = BrilezoApi.executePost(
            "https://api.backend.example/api/v1/auth/google-native",
            payload.toString()
        )
        
        val root = JSONObject(responseBody)
        if (statusCode in 200..299 && root.optBoolean("success", false)) {
            // A missing "token" yields a session with an empty token rather than a failure.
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
        // The caught exception is returned as is, so its type is kept.
        Result.failure(e)
    }
}
