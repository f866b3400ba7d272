package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.brilezo.app.data.BrilezoApi

/**
 * Differs from LiveMatchPlayerItem only in its group key and in passing false to LivePlayerCard.
 */
class LiveMatchPlayerItem2(
    private val items: List<Any?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        if ((changed and 0x6) == 0) {
            dirty = (if (composer.changed(itemScope)) 0x4 else 0x2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Same skip rule as LiveMatchPlayerItem: with changed 0x80, an unchanged scope and index
        // give 0x92 and skip.
        if ((dirty and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        // Elements that are not LiveMatchPlayer fail this cast.
        val player = items[index] as BrilezoApi.LiveMatchPlayer
        composer.startReplaceGroup(1889951062)
        LivePlayerCard(player, false)
        composer.endReplaceGroup()
        if (isTraceInProgress()) traceEventEnd()
    }
}
