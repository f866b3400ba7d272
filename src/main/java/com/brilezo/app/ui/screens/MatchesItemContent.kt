package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.brilezo.app.data.LiveMatch
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

class MatchesItemContent(
    private val items: List<LiveMatch>,
    private val selectedMatch: MutableState<LiveMatch?>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var changed = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // No state bits for item yet: ask the composer and record changed or unchanged.
        if ((changed and 6) == 0) {
            changed = changed or (if (composer.changed(item)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            changed = changed or (if (composer.changed(index)) 32 else 16)
        }
        // Skip only when both parameters are known unchanged and the composer allows skipping.
        if ((changed and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }

        if (isTraceInProgress()) {
            traceEventStart(-632812321, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // index must lie within items, otherwise this throws.
        val match = items[index]
        composer.startReplaceGroup(745237473)

        composer.startReplaceGroup(-391600932)
        val changedInstance = composer.changedInstance(match)
        var value = composer.rememberedValue()
        // Rebuild the handler when the match instance differs or nothing is remembered, so a click
        // selects the current match.
        if (changedInstance || value === Composer.Empty) {
            value = { selectedMatch.value = match }
            composer.updateRememberedValue(value)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = value as () -> Unit
        composer.endReplaceGroup()
        MatchCardRiotMobile(
            match = match,
            onClick = onClick,
            composer = composer,
            changed = LiveMatch.`$stable`
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
