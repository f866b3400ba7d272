package com.brilezo.app.data

import org.json.JSONObject

suspend fun disconnectRiot2(token: String): Result<UserSession> {
    return try {
        val url = "https://app.example/api/v1/auth/disconnect-riot"
        // The endpoint takes no fields, so an empty JSON object is posted.
        val (code, respBody) = BrilezoApi.executePost(url, "{}", token)
        val respJson = JSONObject(respBody)
        
        if (code in 200..299 && respJson.optBoolean("success", false)) {
            // getJSONObject throws if "user" is absent, and the catch turns that into a failure.
            // The session reuses the caller's token.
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
