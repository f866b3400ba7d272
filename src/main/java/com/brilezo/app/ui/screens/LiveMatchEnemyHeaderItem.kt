package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.brilezo.app.data.BrilezoApi

internal class LiveMatchEnemyHeaderItem(
    private val currentMatch: BrilezoApi.LiveMatchData
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val match = currentMatch
        val teamColor = Color(0xFFFF4655)
        // A hidden enemy team is shown with a count of zero
        TeamSectionHeader("ENEMY TEAM", if (match.enemyTeamHidden) 0 else match.enemyTeam.size, teamColor)
    }
}
