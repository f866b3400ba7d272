package com.brilezo.app.data

import org.json.JSONObject

suspend fun changePassword2(token: String, oldPass: String, newPass: String, otpCode: String): Result<String> {
    return try {
        val url = "https://app.example/api/v1/auth/change-password"
        val bodyJson = JSONObject().apply {
            put("old_password", oldPass)
            put("new_password", newPass)
            // The OTP key is sent only when a code was entered. An empty code leaves the key out
            // of the body.
            if (otpCode.isNotEmpty()) put("otp_code", otpCode)
        }.toString()

        val (code, respBody) = BrilezoApi.executePost(url, bodyJson, token)
        val respJson = JSONObject(respBody)
        
        // Success needs both a 2xx status and "success": true. A 2xx with the flag absent or false
        // still fails.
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
