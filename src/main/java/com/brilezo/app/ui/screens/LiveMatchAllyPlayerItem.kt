/*
 * Renders one ally row of a lazy list by taking the player at index from items and drawing it with
 * LivePlayerCard, flag true.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brilezo.app.data.BrilezoApi

class LiveMatchAllyPlayerItem(
    private val items: List<BrilezoApi.LiveMatchPlayer>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val player = items[index]
        LivePlayerCard(player, true)
    }
}
