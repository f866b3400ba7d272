package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableState

/** Marks the leaderboard as no longer loading. */
internal suspend fun MutableState<Boolean>.rankLoadLeaderboardStop() {
  // Clears the flag set by rankLoadLeaderboardStart and leaves the player list as it is.
  value = false
}
