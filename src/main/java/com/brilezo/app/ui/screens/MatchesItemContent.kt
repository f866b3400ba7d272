package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brilezo.app.data.LiveMatch

class MatchesItemContent(
    private val items: List<LiveMatch>,
    private val selectedMatch: MutableState<LiveMatch?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // index must lie within items, otherwise this throws.
        val match = items[index]
        // Rebuild the handler when the match instance differs, so a click selects the current
        // match.
        val onClick = remember(match) { { selectedMatch.value = match } }
        MatchCardRiotMobile(
            match = match,
            onClick = onClick,
        )
    }
}
