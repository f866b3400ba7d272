package com.brilezo.app.ui.screens

/** One row of the leaderboard. */
data class LeaderboardPlayer(
    val rank:        Int,
    val name:        String,
    val tag:         String,
    val displayName: String,
    val tierName:    String,
    val tierIcon:    String,
    val rr:          Int,
    val wins:        Int,
    val country:     String,
    val flag:        String
)
