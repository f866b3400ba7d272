package com.brilezo.app.data

import org.json.JSONObject

suspend fun deleteAccount2(token: String, pass: String): Result<String> {
    return try {
        val url = "https://app.example/api/v1/auth/delete-account"
        val bodyJson = JSONObject().apply {
            put("password", pass)
        }.toString()

        // The password is the only field sent alongside the token.
        val (code, respBody) = BrilezoApi.executePost(url, bodyJson, token)
        val respJson = JSONObject(respBody)
        
        // Any non-2xx status, or a false or missing "success" flag, is a failure. It carries the
        // server's message when one is present.
        if (code in 200..299 && respJson.optBoolean("success", false)) {
            Result.success(respJson.optString("message", "Akun berhasil dihapus permanen."))
        } else {
            val err = respJson.optString("message", "Gagal menghapus akun. Periksa password Anda.")
            Result.failure(Exception(err))
        }
    } catch (e: Exception) {
        Result.failure(Exception(e.message ?: "Koneksi gagal."))
    }
}
