/*
 * Carries one match as mostly preformatted text, such as score, KDA and RR change, plus
 * MatchPlayer lists for both teams.
 */
package com.brilezo.app.data

/**
 * A no-argument instance reads as a sample win, while ids, images and dates default to empty
 * strings.
 */
data class LiveMatch(
    val matchId: String = "",
    val mapName: String = "Ascent",
    val mapSplash: String = "",
    val agentName: String = "Jett",
    val agentIcon: String = "",
    val won: Boolean = true,
    val score: String = "13 - 8",
    val kda: String = "22 / 11 / 4",
    val stats: String = "2.0 KDA • 29% HS",
    val rrChange: String = "+24 RR",
    val timeAgo: String = "Recent",
    val mvp: String = "",
    val mode: String = "Competitive",
    val gameDate: String = "",
    val gameDuration: String = "",
    val acs: Int = 0,
    val myTeam: List<MatchPlayer> = emptyList(),
    val enemyTeam: List<MatchPlayer> = emptyList()
)
