package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

import com.brilezo.app.data.BrilezoApi

internal class LiveMatchAllyHeaderItem(
    private val currentMatch: BrilezoApi.LiveMatchData
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        // This return comes before traceEventStart, so the skip path owes no traceEventEnd.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(1812086741, changed, -1, "com.brilezo.app.ui.screens.LiveMatchScoutView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LiveMatchScoutView.kt:135)")
        // The count is myTeam.size with no hidden check, unlike the enemy header; an empty list
        // shows 0.
        TeamSectionHeader("ALLY TEAM", currentMatch.myTeam.size, Color(0xFF00E5FF))
        if (isTraceInProgress()) traceEventEnd()
    }
}
