/*
 * Wraps the rank screen content in a full-width Panel (passed 16.dp) inside a lazy list item. The
 * caller's state holders are passed straight through.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.Panel
import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.RankScreenPanel(
    user: UserSession,
    onOpenSettings: () -> Unit,
    scope: CoroutineScope,
    selectedRegion: MutableState<String>,
    selectedAct: MutableState<String>,
    selectedCountry: MutableState<String>,
    isLoading: MutableState<Boolean>,
    players: MutableState<List<LeaderboardPlayer>>,
    totalPlayers: MutableIntState,
) {
    Panel(Modifier.fillMaxWidth(), 16.dp) {
        // Arguments follow the parameter order exactly. The MutableState objects are passed by
        // reference, not copied, so any writes made inside reach the caller.
        RankScreenPanelContent(user, onOpenSettings, scope, selectedRegion, selectedAct, selectedCountry, isLoading, players, totalPlayers)
    }
}
