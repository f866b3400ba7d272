/*
 * Renders the ally team header for a lazy list, passing TeamSectionHeader a fixed label, the size
 * of myTeam and a cyan colour.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.brilezo.app.data.BrilezoApi

internal class LiveMatchAllyHeaderItem(
    private val currentMatch: BrilezoApi.LiveMatchData
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        TeamSectionHeader("ALLY TEAM", currentMatch.myTeam.size, Color(0xFF00E5FF))
    }
}
