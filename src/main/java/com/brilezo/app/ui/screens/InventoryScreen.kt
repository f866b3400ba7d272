/*
 * Shows the signed-in user's owned weapon skins as a filterable two-column grid, or an empty state
 * that points to settings when no Riot account is linked. InventoryScreen refreshes the session
 * once through BrilezoApi.getMe and hands the result back via onUserUpdated. The screen reads
 * skins only from its user parameter, so refreshed data appears only when the caller passes that
 * new session back in. A saved category choice filters user.inventorySkins, InventorySkinCard
 * draws each remaining StoreSkin, and parseTierColor turns the skin's tier hex string into a
 * Color.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Backpack
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brilezo.app.data.StoreSkin
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.ui.C
import com.brilezo.app.ui.Chip
import com.brilezo.app.ui.L
import com.brilezo.app.ui.MonoText
import com.brilezo.app.ui.Panel
import com.brilezo.app.ui.ScreenHeader
import com.brilezo.app.ui.UnlinkedRiotEmptyState

/**
 * Chooses between the unlinked empty state, an empty-inventory message, a no-match message for the
 * chosen category, and the skin grid, all driven by user.hasRiotLinked, user.inventorySkins and
 * the local selectedCat.
 */
@Composable
fun InventoryScreen(
    user: UserSession,
    onOpenSettings: () -> Unit,
    onUserUpdated: ((UserSession) -> Unit)? = null
) {
    // "Semua" is the catch-all entry that bypasses filtering; each other entry is matched against
    // a skin's weapon or name in the filter below.
    val categories = listOf("Semua", "Vandal", "Phantom", "Melee", "Operator", "Sheriff", "Ghost", "Classic", "Marshal", "Odin")
    // Holds a plain String, so rememberSaveable can store it without a custom Saver and the chosen
    // chip survives configuration changes.
    var selectedCat by rememberSaveable { mutableStateOf("Semua") }

    // Refresh the session from the server once when a Riot account is linked
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once each time the screen enters composition and does not
        // rerun when user changes. It skips the call without a linked account, a non-empty token
        // or a callback to deliver the result to.
        if (user.hasRiotLinked && user.token.isNotEmpty() && onUserUpdated != null) {
            // Only a successful result reaches onUserUpdated; on failure nothing is reported and
            // the current session stays on screen.
            val refreshRes = BrilezoApi.getMe(token = user.token, forceRefresh = true)
            refreshRes.onSuccess { refreshedUser ->
                onUserUpdated(refreshedUser)
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        ScreenHeader(
            title = L.headerInventory,
            subtitle = if (user.hasRiotLinked) "${user.riotGameName}'s Backpack" else L.headerInventorySub,
            trailing = {
                if (user.hasRiotLinked) {
                    // Counts every owned skin, not just those in the selected category.
                    Chip("${user.inventorySkins.size} Skins", Color(0xFF38BDF8), modifier = Modifier.padding(top = 2.dp))
                } else {
                    // The settings shortcut is shown only while no Riot account is linked, where
                    // the header has no skin count to show.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFF080808))
                            .border(1.dp, Color(0xFF262626), RoundedCornerShape(12.dp))
                            .clickable { onOpenSettings() },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Outlined.Settings,
                            contentDescription = "Settings",
                            modifier = Modifier.size(22.dp),
                            tint = C.soft
                        )
                    }
                }
            }
        )

        // Without a linked account none of the filter row, the filter state or the grid is shown.
        if (!user.hasRiotLinked) {
            UnlinkedRiotEmptyState(
                icon = Icons.Outlined.Backpack,
                title = "Koleksi Senjata Belum Tersedia",
                desc = "Hubungkan akun Riot Games Anda untuk menampilkan seluruh inventory skin senjata, pisau/melee, dan loadout Valorant Anda.",
                onOpenSettings = onOpenSettings
            )
        } else {
            // Filter chip category pickers
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Tapping a chip only sets selectedCat; recomposition then recomputes filtered and
                // restyles the selected chip.
                categories.forEach { c ->
                    val sel = selectedCat == c
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .background(if (sel) C.Paper else Color(0xFF12141A))
                            .border(1.dp, if (sel) C.Paper else Color(0xFF242B38), RoundedCornerShape(20.dp))
                            .clickable { selectedCat = c }
                            .padding(horizontal = 14.dp, vertical = 7.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = c,
                            color = if (sel) C.Ink else C.soft,
                            fontSize = 12.sp,
                            fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium
                        )
                    }
                }
            }

            // Filter and display actual Riot inventory skins
            val filtered = remember(selectedCat, user.inventorySkins) {
                // The remember block reruns only when selectedCat or the skin list changes. For
                // "Vandal", a skin is kept if its weapon equals "vandal" in any case, or if its
                // name contains "Vandal" anywhere, so a skin can appear under a category its
                // weapon field does not name.
                if (selectedCat == "Semua") {
                    user.inventorySkins
                } else {
                    user.inventorySkins.filter { 
                        it.weapon.equals(selectedCat, ignoreCase = true) || it.name.contains(selectedCat, ignoreCase = true) 
                    }
                }
            }

            // The whole-inventory check comes first so an account with no skins shows "Inventory
            // Kosong" rather than a per-category message for every chip.
            if (user.inventorySkins.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                    Panel(modifier = Modifier.fillMaxWidth(), radius = 16.dp) {
                        Column(modifier = Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("Inventory Kosong", color = C.Paper, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            } else if (filtered.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                    Panel(modifier = Modifier.fillMaxWidth(), radius = 16.dp) {
                        Column(modifier = Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("Tidak Ada Skin $selectedCat", color = C.Paper, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(8.dp))
                            Text("Anda belum memiliki skin untuk kategori ini di akun Valorant Anda.", color = Color(0xFF888888), fontSize = 13.sp, textAlign = TextAlign.Center)
                        }
                    }
                }
            } else {
                // Fixed two columns; each cell's width is the grid width minus the 44dp horizontal
                // padding and the 12dp gap, split in half.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 22.dp, end = 22.dp, bottom = 28.dp, top = 6.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(filtered) { skin ->
                        InventorySkinCard(skin)
                    }
                }
            }
        }
    }
}

/**
 * Renders one skin as a card with tier chip, weapon label, icon, name, an ownership badge and the
 * cost. The badge is fixed text, so every card is marked as owned whatever the StoreSkin holds.
 */
@Composable
internal fun InventorySkinCard(skin: StoreSkin) {
    val context = LocalContext.current
    // Runs on each recomposition of the card; an unparseable tier string falls back to the colour
    // in parseTierColor.
    val tColor = parseTierColor(skin.tierColor)

    Panel(modifier = Modifier.fillMaxWidth(), radius = 16.dp) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            // Top Row: Tier and Weapon name
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The border uses the tier colour at 40% opacity so it reads as a softer outline
                // around the same hue.
                Chip(text = skin.tierName.uppercase(), color = tColor, borderColor = tColor.copy(alpha = 0.4f))
                MonoText(text = skin.weapon.uppercase(), fontSize = 10.sp, color = Color(0xFF7A8699))
            }

            Spacer(Modifier.height(8.dp))

            // Skin Icon Showcase
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(96.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Brush.radialGradient(listOf(Color(0xFF181C24), Color(0xFF0D0F14)))),
                contentAlignment = Alignment.Center
            ) {
                // When icon is empty no image request is made and the box shows only the gradient
                // background.
                if (skin.icon.isNotEmpty()) {
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(skin.icon)
                            .crossfade(true)
                            .build(),
                        contentDescription = skin.name,
                        modifier = Modifier.fillMaxSize().padding(8.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }

            Spacer(Modifier.height(10.dp))

            // Skin Title
            Text(
                text = skin.name,
                color = C.Paper,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )

            Spacer(Modifier.height(6.dp))

            // Bottom Row: Status and VP cost
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.CheckCircle, contentDescription = "Owned", modifier = Modifier.size(13.dp), tint = C.Green)
                    MonoText(text = "DIMILIKI", fontSize = 10.sp, color = C.Green, fontWeight = FontWeight.Bold)
                }
                // The cost is printed as it is stored, with " VP" appended and no formatting.
                MonoText(text = "${skin.cost} VP", fontSize = 10.sp, color = Color(0xFF6E7B8B))
            }
        }
    }
}

/**
 * Accepts hex with or without a leading "#". Characters that are not hex digits make toLong throw,
 * which lands in the fallback.
 */
private fun parseTierColor(hex: String): Color {
    return try {
        val clean = hex.removePrefix("#")
        val intColor = clean.toLong(16)
        // Six digits carry no alpha, so full opacity is ORed in: "#1A2B3C" gives 0x1A2B3C or
        // 0xFF000000 = 0xFF1A2B3C. Any other length is used as ARGB as is, so "801A2B3C" keeps its
        // own alpha of 0x80.
        if (clean.length == 6) Color(intColor or 0xFF000000) else Color(intColor)
    } catch (e: Exception) {
        Color(0xFFD1548D) // Fallback when the tier colour cannot be parsed
    }
}
