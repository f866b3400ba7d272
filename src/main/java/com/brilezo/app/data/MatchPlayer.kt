/*
 * Holds one player's row in a match: agent and tier names with icons, kills, deaths, assists,
 * score and an isMe flag.
 */
package com.brilezo.app.data

data class MatchPlayer(
    val name: String = "Player",
    val agentName: String = "Jett",
    val agentIcon: String = "",
    val tierName: String = "Unranked",
    val tierIcon: String = "",
    val kills: Int = 0,
    val deaths: Int = 0,
    val assists: Int = 0,
    val score: Int = 0,
    val isMe: Boolean = false,
    val mvpBadge: String = ""
)
