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
        val match = currentMatch
        // Reading value here makes this item recompose when isRefreshing changes.
        val refreshing = isRefreshing.value
        val session = user
        val scope = coroutineScope
        val refreshingState = isRefreshing
        val liveDataState = liveData
        val errorState = errorMessage
        // The refresh callback is remembered until the session or the scope changes
        val onRefresh = remember(session, scope) {
            // The lambda holds the MutableState objects, not their values, so it reads current
            // values whenever it is invoked.
            { manualRefresh(session, scope, refreshingState, liveDataState, errorState) }
        }
        LiveMatchHeaderBanner(match, refreshing, onRefresh)
    }
}
