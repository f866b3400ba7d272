/*
 * Shows a label above a row of region chips inside a lazy list item. Each chip comes from a (name,
 * code) pair and is marked selected when its code equals selectedRegion. Tapping a chip writes
 * that code back into the shared state.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.ui.MonoText

@Composable
fun LazyItemScope.RegionChips(regions: List<Pair<String, String>>, selectedRegion: MutableState<String>) {
    Column(Modifier.fillMaxWidth()) {
        MonoText("PILIH REGION", color = Color(0xFF717D8A), fontSize = 10.sp, letterSpacing = 1.2.sp)
        Spacer(Modifier.height(6.dp))
        // horizontalScroll lets the chips run past the screen width instead of wrapping, and
        // rememberScrollState keeps the scroll position across recompositions.
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Selection compares codes, not display names, so pairs sharing a code all show
            // selected. An empty list leaves only the label.
            regions.forEach { (name, code) -> FilterChipPill(name, selectedRegion.value == code) { selectedRegion.value = code } }
        }
    }
}
