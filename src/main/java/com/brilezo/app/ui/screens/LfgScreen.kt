/*
 * Renders the party-finder screen from a fixed in-memory list of parties: a header with a create
 * button sits above a scrolling list with one card per party. The screen holds no state of its own
 * and leaves every action to its two callbacks. The header button calls onCreateParty unchanged.
 * Each card's join button calls onJoin with that party's host text.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.ui.AccentButton
import com.brilezo.app.ui.ModePill
import com.brilezo.app.ui.ScreenHeader
import com.brilezo.app.ui.WhiteButton
import com.brilezo.app.ui.theme.DarkInk
import com.brilezo.app.ui.theme.GrayText
import com.brilezo.app.ui.theme.Typography

/**
 * Built once at file level and shared by every composition, so the list never changes while the
 * screen is shown. Entries appear in this order.
 */
private val parties = listOf(
    Party("Competitive", Color(0xFF7AB4FF), Color(0xFF243D63), "Need 2 Player", "Gold - Plat",
        "\"Cari duelist & smokes santai gak baperan, mic on Discord ya bro!\"", "Host: @hostalpha"),
    Party("Swiftplay", Color(0xFFB48CFF), Color(0xFF3D2D63), "Need 1 Player", "Any Rank",
        "\"Warmup sebelum comp, gas cepet 2 game!\"", "Host: @hostbeta"),
)

/**
 * Both callbacks default to no-ops, so the screen can be composed without wiring. onJoin receives
 * the whole host line exactly as stored, including its "Host: " prefix, not a bare handle.
 */
@Composable
fun LfgScreen(onCreateParty: () -> Unit = {}, onJoin: (String) -> Unit = {}) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The trailing lambda fills the header's action slot, so the create button is drawn inside
        // the header rather than in this Column.
        ScreenHeader(title = "Party LFG", subhead = "Temukan Rekan Mabar Valorant") {
            WhiteButton(
                label = "+ Buat Party",
                onClick = onCreateParty,
                modifier = Modifier.padding(top = 2.dp),
                height = 34.dp
            )
        }

        // The header is measured first, so the list only gets the height left below it. The 26 dp
        // vertical content padding scrolls with the cards instead of staying fixed at the edges.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 22.dp, vertical = 26.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // No key is given, so items are identified by their position in the list.
            items(parties) { party ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    Row(
                        modifier = Modifier.padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The weight lets the text column take only the width left after the join
                        // button is measured. Without it, a long note could push the button off
                        // the card.
                        Column(modifier = Modifier.weight(1f)) {
                            ModePill(
                                mode = party.mode,
                                accent = party.modeColor,
                                background = party.modeBorder
                            )
                            // The top paddings here and below (6, 2, 6, 6 dp) set the vertical
                            // gaps between lines, since this Column has no spacing arrangement.
                            Text(
                                text = party.need,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.ExtraBold,
                                color = DarkInk,
                                modifier = Modifier.padding(top = 6.dp)
                            )
                            Text(
                                text = party.rank,
                                fontSize = 11.5.sp,
                                fontWeight = FontWeight.Medium,
                                color = GrayText,
                                modifier = Modifier.padding(top = 2.dp)
                            )
                            Text(
                                text = party.note,
                                style = Typography.bodySmall,
                                color = DarkInk,
                                modifier = Modifier.padding(top = 6.dp)
                            )
                            Text(
                                text = party.host,
                                fontSize = 10.5.sp,
                                fontWeight = FontWeight.Medium,
                                color = GrayText,
                                modifier = Modifier.padding(top = 6.dp)
                            )
                        }
                        // Each button's lambda captures its own card's party, so a tap reports
                        // that party's host and not the last one composed.
                        AccentButton(
                            label = "Gabung",
                            onClick = { onJoin(party.host) },
                            modifier = Modifier.padding(start = 14.dp)
                        )
                    }
                }
            }
        }
    }
}
