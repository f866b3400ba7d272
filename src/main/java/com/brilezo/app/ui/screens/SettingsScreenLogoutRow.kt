/*
 * Renders a settings row that only raises a shared flag when tapped: it writes true into
 * showLogoutDialog, and whoever owns that state decides to show the confirmation and perform the
 * logout. The row reads the signed-in email from UserSession and picks its subtitle language from
 * L.lang.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ExitToApp
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L

// Logout row of the settings panel; tapping it opens the logout confirmation dialog.
internal class SettingsScreenLogoutRow(private val showLogoutDialog: MutableState<Boolean>, private val user: UserSession) {
    /**
     * As an operator extension on BoxScope, this can only be invoked from inside a Box content
     * lambda, where the caller writes the instance like a call.
     */
    @Composable
    operator fun BoxScope.invoke() {
        // clickable comes before padding, so the padded area also counts as the tap target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showLogoutDialog.value = true }
                .padding(horizontal = 16.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Icon(Icons.AutoMirrored.Outlined.ExitToApp, null, tint = C.Paper)
            // weight(1f) takes all leftover width, pushing the chevron to the row's right edge.
            Column(Modifier.weight(1f)) {
                Text(L.logoutBtn, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = C.Paper)
                Spacer(Modifier.height(3.dp))
                // Only an exact L.lang of "id" gives the Indonesian subtitle; any other value
                // falls back to English.
                Text(
                    if (L.lang == "id") "Sesi akun ${user.email} akan diakhiri" else "Session for ${user.email} will be ended",
                    fontSize = 12.sp, color = Color(0xFF7A7A7A)
                )
            }
            Icon(Icons.Outlined.ChevronRight, null, tint = Color(0xFF555555), modifier = Modifier.size(16.dp))
        }
    }
}
