/*
 * Emits an icon and a label for a Riot session sync control into a caller's RowScope, with no
 * click handling of its own. The label depends on the session's riotTokenExpired flag and on
 * L.lang: an expired token gets a reconnect prompt, otherwise a re-sync prompt.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.R
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.L

class RiotSyncContent(private val user: UserSession) {
    @Composable
    operator fun RowScope.invoke() {
        // The white tint replaces the drawable's own colors.
        Icon(
            painter = painterResource(R.drawable.ic_riot_games),
            contentDescription = "Riot Games",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        // For example, an expired token with a lang other than "id" shows "Re-connect Riot Session
        // Now"; "id" selects the Indonesian texts.
        Text(
            if (user.riotTokenExpired) {
                if (L.lang == "id") "Sambungkan Ulang Sesi Riot Sekarang"
                else "Re-connect Riot Session Now"
            } else {
                if (L.lang == "id") "Sinkronkan Sesi Riot Games" else "Re-sync Riot Session"
            },
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
