/*
 * Draws a featured-bundle banner inside a Box. The banner image fills the box, a vertical gradient
 * is laid over it, and a bottom-aligned column shows a label, the bundle name, a formatted price
 * and the days left. The context, image URL and bundle come from the constructor. It is invoked
 * with the BoxScope of the caller's Box, which it needs for the bottom alignment.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brilezo.app.data.StoreBundle
import com.brilezo.app.ui.C
import com.brilezo.app.ui.MonoText
import com.brilezo.app.ui.Price

private class BundleBannerContent(
    val context: Context,
    val bannerUrl: String,
    val bundle: StoreBundle,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope): Unit = with(boxScope) {
        AsyncImage(
            model = ImageRequest.Builder(context).data(bannerUrl).crossfade(true).build(),
            contentDescription = bundle.name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Drawn after the image and before the text, so it shades the picture from clear at the
        // top to nearly opaque at the bottom, behind the text.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(Color.Transparent, Color(0x99050505), Color(0xF5080808)),
                ),
            ),
        )
        Column(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(18.dp)) {
            MonoText("FEATURED COLLECTION", color = C.soft, size = 11.sp, letterSpacing = 1.8.sp)
            Spacer(Modifier.height(6.dp))
            Text(bundle.name, color = C.paper, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // "popmonz" bundles show their own price only when it is within 1..8700, else 8700
                val shownPrice = if (bundle.name.contains("popmonz", ignoreCase = true)) {
                    // For example, a total of 12000 or 0 shows 8700, while 5000 shows 5000.
                    bundle.totalPrice.takeIf { it in 1..8700 } ?: 8700
                } else bundle.totalPrice
                // Grouping follows the default locale, then commas become dots, so 8700 prints as
                // 8.700 where the locale groups with commas.
                Price("%,d".format(shownPrice).replace(',', '.'), 17.sp)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Icon(Icons.Outlined.Schedule, null, modifier = Modifier.size(14.dp), tint = C.soft)
                    // Integer division gives whole days rounded down, so 200000 seconds shows 2d.
                    MonoText("${bundle.remainingSeconds / 86400}d tersisa", color = C.soft)
                }
            }
        }
    }
}
