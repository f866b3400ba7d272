/*
 * Draws the live-match banner at the top of a lazy list and wires up its refresh action. The
 * banner gets the match, the current refreshing flag and a callback that hands the session, the
 * scope and the three shared states to refreshLiveMatch.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi

import kotlinx.coroutines.CoroutineScope

internal class LiveMatchHeaderItem(
    private val currentMatch: BrilezoApi.LiveMatchData,
    private val user: UserSession,
    private val coroutineScope: CoroutineScope,
    private val isRefreshing: MutableState<Boolean>,
    private val liveData: MutableState<BrilezoApi.LiveMatchData?>,
    private val errorMessage: MutableState<String?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading the state's value during composition makes this item recompose whenever the flag
        // changes.
        val refreshing = isRefreshing.value
        // The refresh callback is remembered until the session or the scope changes
        val onRefresh = remember(user, coroutineScope) {
            { refreshLiveMatch(user, coroutineScope, isRefreshing, liveData, errorMessage) }
        }
        LiveMatchHeaderBanner(currentMatch, refreshing, onRefresh)
    }
}
