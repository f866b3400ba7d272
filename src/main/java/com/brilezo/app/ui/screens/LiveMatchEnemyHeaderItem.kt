package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.ui.C

internal class LiveMatchEnemyHeaderItem(
    private val currentMatch: BrilezoApi.LiveMatchData
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // A hidden enemy team is shown with a count of zero
        TeamSectionHeader("ENEMY TEAM", if (currentMatch.enemyTeamHidden) 0 else currentMatch.enemyTeam.size, C.red)
    }
}
