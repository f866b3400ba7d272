package com.brilezo.app.data

import org.json.JSONObject

suspend fun deleteAccountWithOtp2(token: String, otpCode: String, pass: String): Result<String> {
    return try {
        // This uses the same endpoint as deleteAccount2, but the OTP is always sent and the
        // password only when non-empty.
        val url = "https://app.example/api/v1/auth/delete-account"
        val bodyJson = JSONObject().apply {
            put("otp_code", otpCode)
            if (pass.isNotEmpty()) put("password", pass)
        }.toString()

        val (code, respBody) = BrilezoApi.executePost(url, bodyJson, token)
        val respJson = JSONObject(respBody)
        
        if (code in 200..299 && respJson.optBoolean("success", false)) {
            Result.success(respJson.optString("message", "Akun berhasil dihapus permanen."))
        } else {
            val err = respJson.optString("message", "Gagal menghapus akun.")
            Result.failure(Exception(err))
        }
    } catch (e: Exception) {
        // Parse and network errors become a failure. A null exception message falls back to the
        // default text.
        Result.failure(Exception(e.message ?: "Koneksi gagal."))
    }
}
