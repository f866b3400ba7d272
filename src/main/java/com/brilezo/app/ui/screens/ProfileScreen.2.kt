package com.brilezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brilezo.app.data.StoreSkin
import com.brilezo.app.ui.C
import com.brilezo.app.ui.MonoText
import com.brilezo.app.ui.Panel

/**
 * One row for a favorite skin. When isAvailableToday is true, the icon border turns green and a
 * store badge appears.
 */
@Composable
private fun FavoriteSkinItem(
    skin: StoreSkin,
    isAvailableToday: Boolean,
    onRemove: () -> Unit
) {
    Panel(Modifier.fillMaxWidth(), padding = 14.dp) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Skin icon visual
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF141416))
                    .border(1.dp, if (isAvailableToday) Color(0xFF22C55E).copy(alpha = 0.6f) else Color(0xFF2E2E32), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center
            ) {
                // With no icon URL, a star placeholder fills the same 64.dp frame, so rows stay
                // aligned.
                if (skin.icon.isNotEmpty()) {
                    AsyncImage(
                        model = skin.icon,
                        contentDescription = skin.name,
                        modifier = Modifier.fillMaxSize().padding(6.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // Decorative placeholder, so it has no content description.
                    Icon(Icons.Filled.Star, null, Modifier.size(26.dp), C.gold)
                }
            }

            // Skin details
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight lets the badge be measured first, so a long name is cut to one
                    // line instead of pushing the badge out of the row.
                    Text(
                        skin.name,
                        fontSize = 14.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                        color = C.paper,
                        maxLines = 1,
                        modifier = Modifier.weight(1f)
                    )
                    if (isAvailableToday) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(5.dp))
                                .background(Color(0x3322C55E))
                                .border(1.dp, Color(0xFF22C55E), RoundedCornerShape(5.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text(
                                "TERSEDIA DI STORE!",
                                fontSize = 9.sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                                color = Color(0xFF4ADE80)
                            )
                        }
                    }
                }
                Spacer(Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Groups thousands with the default locale, then swaps commas for dots, so
                    // 1775 shows as "1.775 VP". In locales that group with another character the
                    // swap has no effect.
                    MonoText("${"%,d".format(skin.cost).replace(',', '.')} VP", size = 11.sp, weight = androidx.compose.ui.text.font.FontWeight.SemiBold, color = C.paper)
                    MonoText("•", size = 10.sp, color = Color(0xFF555555))
                    // An empty weapon falls back to "Skin" so the line never ends in a blank
                    // label.
                    MonoText(skin.weapon.ifEmpty { "Skin" }.uppercase(), size = 10.sp, color = Color(0xFF888888))
                }
                
                Spacer(Modifier.height(5.dp))
                
                // Store chance info
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Outlined.Info, null, Modifier.size(12.dp), Color(0xFF888888))
                    // This text is fixed and is the same for every skin. It is not computed from
                    // the skin or the store.
                    MonoText("Peluang toko: ~0.9% / hari (~6.1% / minggu)", size = 10.sp, color = Color(0xFFA0A0A0))
                }
            }

            // Remove Button
            IconButton(
                onClick = onRemove,
                modifier = Modifier.size(32.dp)
            ) {
                // The filled star marks the skin as a favorite. Tapping it only calls onRemove,
                // and the parent decides what to do.
                Icon(Icons.Filled.Star, contentDescription = "Remove Favorite", tint = C.gold, modifier = Modifier.size(18.dp))
            }
        }
    }
}
