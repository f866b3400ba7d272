package com.brilezo.app.data

import org.json.JSONObject

suspend fun checkAppUpdate2(versionCode: Int): Result<BrilezoApi.AppUpdateInfo> {
    return try {
        // versionCode travels in the query string, and this GET is sent without a token.
        val urlString = "https://app.example/api/v1/app/check-update?version_code=$versionCode"
        val (code, respBody) = BrilezoApi.executeGet(urlString)
        val respJson = JSONObject(respBody)
        
        if (code in 200..299 && respJson.optBoolean("success", false)) {
            // Each field missing from the response takes the default shown. A bare {"success":
            // true} therefore yields updateAvailable = false and forceUpdate = false.
            Result.success(
                BrilezoApi.AppUpdateInfo(
                    latestVersion = respJson.optString("latest_version", "1.2.7"),
                    latestVersionCode = respJson.optInt("latest_version_code", 10),
                    updateAvailable = respJson.optBoolean("update_available", false),
                    title = respJson.optString("title", "Pembaruan Aplikasi"),
                    changelog = respJson.optString("changelog", ""),
                    downloadUrl = respJson.optString("download_url", "https://app.example/download/app.apk"),
                    forceUpdate = respJson.optBoolean("force_update", false)
                )
            )
        } else {
            val err = respJson.optString("message", "Gagal memeriksa pembaruan.")
            Result.failure(Exception(err))
        }
    } catch (e: Exception) {
        // A non-JSON body makes JSONObject throw. That lands here as a failure carrying the parse
        // error's message.
        Result.failure(Exception(e.message ?: "Koneksi gagal saat memeriksa pembaruan."))
    }
}
