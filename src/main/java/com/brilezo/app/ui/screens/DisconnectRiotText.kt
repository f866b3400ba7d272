/*
 * Builds the disconnect warning text from the user's Riot name and tag. The text is in Indonesian
 * when L.lang is "id" and in English for any other value.
 */
package com.brilezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.L

class DisconnectRiotText(private val user: UserSession) {

    @Composable
    operator fun invoke() {
        Text(text = 
            if (L.lang == "id") {
                ("Tautan akun Riot Games (" + user.riotGameName) + "#" + user.riotTagLine + (") akan dilepas dari BrileZo. Halaman toko dan riwayat "
                        + "pertandingan akan dikosongkan.")
            } else {
                ("The link to Riot Games account (" + user.riotGameName) + "#" + user.riotTagLine + (") will be removed from BrileZo. Shop and match "
                    + "history will be cleared.")
            }
        , color = Color(0xFFB0B0B0), fontSize = 14.sp, lineHeight = 20.sp)
    }
}
