package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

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
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(-1477187426, changed, -1, "com.brilezo.app.ui.screens.LiveMatchScoutView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LiveMatchScoutView.kt:126)")
        val match = currentMatch
        // Reading value here makes this item recompose when isRefreshing changes.
        val refreshing = isRefreshing.value
        composer.startReplaceGroup(2000498513)
        // `or` rather than `||` so both changedInstance checks run on every pass and the slot
        // reads stay in the same order.
        val invalid = composer.changedInstance(user) or composer.changedInstance(coroutineScope)
        val session = user
        val scope = coroutineScope
        val refreshingState = isRefreshing
        val liveDataState = liveData
        val errorState = errorMessage
        // The refresh callback is remembered until the session or the scope changes
        var onRefresh = composer.rememberedValue()
        if (invalid || onRefresh == Composer.Empty) {
            // The lambda holds the MutableState objects, not their values, so it reads current
            // values whenever it is invoked.
            onRefresh = { manualRefresh(session, scope, refreshingState, liveDataState, errorState) }
            composer.updateRememberedValue(onRefresh)
        }
        composer.endReplaceGroup()
        LiveMatchHeaderBanner(match, refreshing, onRefresh as Function0<Unit>)
        if (isTraceInProgress()) traceEventEnd()
    }
}
