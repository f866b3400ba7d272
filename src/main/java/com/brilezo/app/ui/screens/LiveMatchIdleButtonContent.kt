/*
 * Supplies the inner content of a row-shaped control such as a button, and picks a scanning state
 * or an idle state from the isLoading flag given at construction. Each branch lays out an 18 dp
 * graphic, an 8 dp gap and a 13 sp bold label, so both states keep the same shape.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class LiveMatchIdleButtonContent(
    private val isLoading: Boolean
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Determine content dynamically based on loading state
        if (isLoading) {
            // The spinner is drawn white with a thin 2 dp stroke so it fits the 18 dp slot.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Scanning Server...",
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            // contentDescription is null, so accessibility relies on the label text beside the
            // icon.
            Icon(
                imageVector = Icons.Outlined.Refresh,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Scan Now",
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
