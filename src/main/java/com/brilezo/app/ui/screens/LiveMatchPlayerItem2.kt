package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brilezo.app.data.BrilezoApi

/**
 * Differs from LiveMatchPlayerItem only in passing false to LivePlayerCard.
 */
class LiveMatchPlayerItem2(
    private val items: List<Any?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Any element that is not a LiveMatchPlayer fails this cast.
        val player = items[index] as BrilezoApi.LiveMatchPlayer
        LivePlayerCard(player, false)
    }
}
