package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Publishes the parsed leaderboard players and the total player count. */
internal suspend fun MutableState<List<LeaderboardPlayer>>.rankLoadLeaderboardApply(
  parsed: List<LeaderboardPlayer>,
  totalPlayers: MutableIntState,
  total: Int,
) {
  value = parsed
  // The count is taken from total, not from parsed.size, so the two may differ.
  totalPlayers.intValue = total
}
