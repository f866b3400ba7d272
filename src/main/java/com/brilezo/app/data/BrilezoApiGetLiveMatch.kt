package com.brilezo.app.data

import org.json.JSONObject

/**
 * Never throws. Success needs both a 2xx status and "success": true in the body. Anything else
 * becomes a failure carrying a message.
 */
internal suspend fun getLiveMatch(token: String): Result<BrilezoApi.LiveMatchData> {
    return try {
        val (statusCode, responseBody) = BrilezoApi.executeGet("https://api.backend.example/api/v1/app/live-match", token)
        // A body that is not JSON throws here, so the call fails with the parser's message.
        val root = JSONObject(responseBody)

        if (statusCode in 200..299 && root.optBoolean("success", false)) {
            // A missing "data" object falls back to an empty one, so every field takes its
            // default: not in a match, state "NONE".
            val data = root.optJSONObject("data") ?: JSONObject()
            
            val inMatch = data.optBoolean("in_match", false)
            
            val myTeam = mutableListOf<BrilezoApi.LiveMatchPlayer>()
            // An absent team array leaves the list empty. An element that is not an object throws
            // and fails the whole call.
            val myTeamJson = data.optJSONArray("my_team")
            if (myTeamJson != null) {
                for (i in 0 until myTeamJson.length()) {
                    myTeam.add(BrilezoApi.parseLiveMatchPlayer(myTeamJson.getJSONObject(i)))
                }
            }
            
            val enemyTeam = mutableListOf<BrilezoApi.LiveMatchPlayer>()
            val enemyTeamJson = data.optJSONArray("enemy_team")
            if (enemyTeamJson != null) {
                for (i in 0 until enemyTeamJson.length()) {
                    enemyTeam.add(BrilezoApi.parseLiveMatchPlayer(enemyTeamJson.getJSONObject(i)))
                }
            }
            
            val live = BrilezoApi.LiveMatchData(
                inMatch,
                data.optString("state", "NONE"),
                data.optString("state_label", "Tidak Ada Match Aktif"),
                data.optString("message", ""),
                data.optString("match_id", null),
                data.optString("map_name", ""),
                data.optString("map_splash", ""),
                data.optString("queue_id", ""),
                data.optString("mode_name", ""),
                data.optString("server_pod", ""),
                myTeam,
                enemyTeam,
                data.optBoolean("enemy_team_hidden", false),
                data.optString("synced_at", "")
            )
            Result.success(live)
        } else {
            val msg = root.optString("message", "Gagal memuat status live match.")
            Result.failure(Exception(msg))
        }
    } catch (e: Exception) {
        // The fixed text is used only when the exception carries no message.
        Result.failure(Exception(e.message ?: "Koneksi ke server gagal."))
    }
}
