package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableState

/** Marks the leaderboard as loading. */
internal suspend fun MutableState<Boolean>.rankLoadLeaderboardStart() {
  // Pairs with rankLoadLeaderboardStop, which clears this same flag.
  value = true
}
