package com.brilezo.app.data

import org.json.JSONObject

suspend fun forgotPassword2(identity: String): Result<String> {
    return try {
        val url = "https://app.example/api/v1/auth/forgot-password"
        val bodyJson = JSONObject().apply {
            put("identity", identity)
        }.toString()

        // No token is passed, so this request carries no session.
        val (code, respBody) = BrilezoApi.executePost(url, bodyJson)
        val respJson = JSONObject(respBody)
        
        if (code in 200..299 && respJson.optBoolean("success", false)) {
            // The server's email is returned when present. Otherwise the caller's identity is
            // echoed back.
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
