/*
 * Shows the Riot account section of the settings screen from a UserSession, choosing a linked
 * layout or an unlinked one on session.hasRiotLinked. Nothing here edits the session. The buttons
 * only write into the three MutableState holders the caller passes in, plus one
 * RiotSilentTokenRefresher.clearSession call on the unlinked path. Three private composables fill
 * in the expired notice, the sign-in button label and the error text.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brilezo.app.R
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L
import com.brilezo.app.ui.Chip
import com.brilezo.app.ui.DangerButton
import com.brilezo.app.ui.MonoText
import com.brilezo.app.util.RiotSilentTokenRefresher

/**
 * riotLinkError is both written by the buttons and read during composition, so a value set
 * anywhere else recomposes the panel and shows or hides the error box.
 */
@Composable
internal fun BoxScope.SettingsRiotPanel(
    session: UserSession,
    riotLinkError: MutableState<String?>,
    showRiotLoginWebView: MutableState<Boolean>,
    showDisconnectRiotDialog: MutableState<Boolean>
) {
Column(
               modifier = Modifier
                   .padding(horizontal = 16.dp, vertical = 16.dp),
               verticalArrangement = Arrangement.Top,
               horizontalAlignment = Alignment.Start
            ) {
               // The header row holds the status icon, the title and account column, and a status
               // chip at the end.
               Row(
                  modifier = Modifier.fillMaxWidth(),
                  verticalAlignment = Alignment.CenterVertically,
                  horizontalArrangement = Arrangement.spacedBy(14.dp)
               ) {
                  Icon(
                     painter = painterResource(R.drawable.ic_riot_games),
                     contentDescription = "Riot Games",
                     modifier = Modifier.size(24.dp),
                     tint = if (session.hasRiotLinked) C.Green else C.red
                  )
                  // weight(1f) gives this column all the width left after the icon and chip, so
                  // the chip stays at the right edge and long account text wraps inside the
                  // column.
                  Column(modifier = Modifier.weight(1f)) {
                     Text(
                        L.riotAccountTitle,
                        color = C.Paper,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                     )
                     Spacer(Modifier.height(3.dp))
                     if (session.hasRiotLinked) {
                        // The name, tag line and shard are joined into one line, so "Ace", "123"
                        // and "ap" render as "Ace#123 (ap)".
                        MonoText(
                           "${session.riotGameName}#${session.riotTagLine} (${session.riotShard})",
                           color = C.Paper,
                           fontSize = 13.sp,
                           fontWeight = FontWeight.SemiBold
                        )
                     } else {
                        Text(
                           L.riotReqNote,
                           color = Color(0xFF7A7A7A),
                           fontSize = 12.sp
                        )
                     }
                  }
                  // The chip has three states: expired, active or not linked. riotTokenExpired is
                  // only consulted when an account is linked, so an expired flag on an unlinked
                  // session still shows the not-linked chip.
                  if (session.hasRiotLinked) {
                      if (session.riotTokenExpired) {
                         Chip("Sesi Perlu Disinkronkan", C.Orange, C.Orange.copy(alpha = 0.5f))
                      } else {
                         Chip(L.statusActive, C.Green, C.Green.copy(alpha = 0.4f))
                      }
                  } else {
                      Chip(L.statusNotLinked, C.red, C.red.copy(alpha = 0.4f))
                  }
               }

               if (session.hasRiotLinked) {
                  Spacer(Modifier.height(16.dp))
                  HorizontalDivider(color = Color(0xFF222222))
                  Spacer(Modifier.height(14.dp))

                  // The orange notice appears only for an expired token and sits above the sync
                  // button, so the warning is read before the action.
                  if (session.riotTokenExpired) {
                      Surface(
                          modifier = Modifier.fillMaxWidth(),
                          shape = RoundedCornerShape(10.dp),
                          color = Color(0x2AFF9800),
                          border = BorderStroke(1.dp, Color(0x66FF9800))
                      ) {
                          RiotExpiredNote()
                      }
                      Spacer(Modifier.height(12.dp))
                  }

                  // The same sync button serves both the active and expired states; only its
                  // container colour changes to red when expired. Clearing riotLinkError before
                  // opening the login view drops any message left from an earlier attempt.
                  Button(
                      onClick = {
                          riotLinkError.value = null
                          showRiotLoginWebView.value = true
                      },
                      modifier = Modifier.fillMaxWidth().height(44.dp),
                      shape = RoundedCornerShape(12.dp),
                      colors = ButtonDefaults.buttonColors(
                          containerColor = if (session.riotTokenExpired) C.red else Color(0xFF1E293B),
                          contentColor = Color.White
                      )
                  ) {
                      // The button content comes from RiotSyncContent built on the current session
                      // and is invoked inside this scope.
                      with(RiotSyncContent(session)) { invoke() }
                  }
                  Spacer(Modifier.height(10.dp))
                  // This only raises the dialog flag; no unlinking happens in this panel.
                  DangerButton(L.riotDisconnectBtn, { showDisconnectRiotDialog.value = true }, Modifier.fillMaxWidth(), height = 42.dp)
               } else {
                  Spacer(Modifier.height(16.dp))
                  HorizontalDivider(color = Color(0xFF222222))
                  Spacer(Modifier.height(14.dp))
                  Text(L.riotAutoTitle, color = C.Paper, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                  Spacer(Modifier.height(6.dp))
                  Text(L.riotAutoDesc, color = Color(0xFF999999), fontSize = 12.sp, lineHeight = 18.sp)
                  Spacer(Modifier.height(14.dp))

                  // For an unlinked account the error is cleared at once. The login view flag is
                  // set inside the lambda handed to clearSession rather than directly, so the web
                  // view opens only when clearSession runs that lambda.
                  Button(
                     onClick = {
                        riotLinkError.value = null
                        RiotSilentTokenRefresher.clearSession {
                           showRiotLoginWebView.value = true
                        }
                     },
                     modifier = Modifier.fillMaxWidth().height(48.dp),
                     shape = RoundedCornerShape(12.dp),
                     colors = ButtonDefaults.buttonColors(containerColor = C.red, contentColor = Color.White)
                  ) {
                     RiotAutoLabel()
                  }
                  // The error box appears only while riotLinkError holds a value, and only on the
                  // unlinked path, so it is hidden once an account is linked.
                  if (riotLinkError.value != null) {
                     Spacer(Modifier.height(12.dp))
                     Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0x2AEE4444),
                        border = BorderStroke(1.dp, Color(0x66EE4444))
                     ) {
                        // The whole state holder is passed rather than its string, so the note
                        // reads the current value when it composes.
                        RiotErrorNote(riotLinkError)
                     }
                  }
               }
            }
}

@Composable
private fun RiotExpiredNote() {
    Text(
        if (L.lang == "id") "Sesi Riot Anda kedaluwarsa. Sinkronkan ulang agar toko, inventori, dan rank kembali diperbarui."
        else "Your Riot session has expired. Re-sync it to keep store, inventory and rank up to date.",
        modifier = Modifier.padding(12.dp),
        color = C.Orange,
        fontSize = 12.sp,
        lineHeight = 16.sp
    )
}

@Composable
private fun RiotAutoLabel() {
    // Icon, Spacer and Text are emitted without their own Row; inside the Button content, which is
    // a RowScope, they lay out side by side, so the Spacer adds 8dp of width between icon and
    // text.
    Icon(
        painter = painterResource(R.drawable.ic_riot_games),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = Color.White
    )
    Spacer(Modifier.width(8.dp))
    // The label is Indonesian only when L.lang equals "id"; any other value, including an empty
    // one, falls back to English.
    Text(if (L.lang == "id") "Masuk dengan Riot Games" else "Sign in with Riot Games", fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun RiotErrorNote(riotLinkError: MutableState<String?>) {
    // orEmpty turns a null into empty text, so the note never shows the word "null" even if it is
    // composed while no error is set.
    Text(
        riotLinkError.value.orEmpty(),
        modifier = Modifier.padding(12.dp),
        color = Color(0xFFEE4444),
        fontSize = 12.sp,
        lineHeight = 16.sp
    )
}
