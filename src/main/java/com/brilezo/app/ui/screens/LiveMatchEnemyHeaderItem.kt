package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

import com.brilezo.app.data.BrilezoApi

internal class LiveMatchEnemyHeaderItem(
    private val currentMatch: BrilezoApi.LiveMatchData
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        // As in the ally header, the skip path returns before tracing starts, so no end event is
        // needed.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(1148094423, changed, -1, "com.brilezo.app.ui.screens.LiveMatchScoutView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LiveMatchScoutView.kt:176)")
        val match = currentMatch
        val teamColor = Color(0xFFFF4655)
        // A hidden enemy team is shown with a count of zero
        TeamSectionHeader("ENEMY TEAM", if (match.enemyTeamHidden) 0 else match.enemyTeam.size, teamColor)
        if (isTraceInProgress()) traceEventEnd()
    }
}
