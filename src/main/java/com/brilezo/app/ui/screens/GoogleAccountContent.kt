/*
 * Draws a Google account status panel: an icon, a title, a status line, a linked or not-linked
 * chip and, only while the session is unlinked, a button that starts linking. The session's
 * googleLinked flag drives every branch: icon tint, subtitle text, chip style and whether the
 * button exists. The button and its private label composable share isLinkingGoogle. A tap sets it
 * to true, which disables the button and swaps the label for a spinner, then signs the client out
 * and launches its sign-in intent once sign-out completes.
 */
package com.brilezo.app.ui.screens

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import com.brilezo.app.ui.Chip
import com.brilezo.app.ui.L

/**
 * Renders the Google link row from the caller's session, sign-in client, launcher and in-progress
 * flag. This class sets isLinkingGoogle when the link button is tapped; the caller clears it.
 */
class GoogleAccountContent(
    private val user: UserSession,
    private val googleSignInClient: GoogleSignInClient,
    private val googleLinkLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val isLinkingGoogle: MutableState<Boolean>
) {
    /**
     * Declared as a BoxScope extension member, so it can be called only where both a BoxScope
     * receiver and an instance of this class are in scope.
     */
    @Composable
    operator fun BoxScope.invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The description is null because the title text next to it carries the meaning;
                // the tint is green when linked and muted otherwise.
                Icon(
                    imageVector = Icons.Outlined.AccountCircle,
                    contentDescription = null,
                    tint = if (user.googleLinked) C.green else C.muted
                )

                // The 1f weight gives this column all leftover width, which pushes the chip to the
                // row's end edge.
                Column(Modifier.weight(1f)) {
                    Text(
                        "Google Account",
                        color = C.paper,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(3.dp))
                    // When linked, the email is appended in parentheses after the linked label;
                    // when unlinked, only the unlinked label is shown.
                    Text(
                        if (user.googleLinked) "${L.googleLinked} (${user.email})" else L.googleUnlinked,
                        color = Color(0xFF7A7A7A),
                        fontSize = 12.sp
                    )
                }

                if (user.googleLinked) {
                    // Only the linked chip passes a border, using green at 40% alpha; the unlinked
                    // chip keeps Chip's default border.
                    Chip(L.statusLinked, C.green, border = C.green.copy(alpha = 0.4f))
                } else {
                    Chip(L.statusNotLinked, Color(0xFF888888))
                }
            }

            // Once the caller's session reports linked and this recomposes, the button is no
            // longer composed.
            if (!user.googleLinked) {
                Spacer(Modifier.height(14.dp))
                // Disabled while isLinkingGoogle is true, which prevents a second sign-out and
                // launch during an active link attempt. A tap sets it at once, before sign-out.
                Button(
                    onClick = {
                        isLinkingGoogle.value = true
                        // Sign out first so the account picker is shown again
                        googleSignInClient.signOut().addOnCompleteListener {
                            // addOnCompleteListener fires whether sign-out succeeded or failed, so
                            // the sign-in intent is launched in either case.
                            val signInIntent = googleSignInClient.signInIntent
                            // The result goes to the caller's launcher callback, which is where
                            // the outcome is handled.
                            googleLinkLauncher.launch(signInIntent)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    enabled = !isLinkingGoogle.value,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF13141B),
                        contentColor = Color.White
                    ),
                    border = BorderStroke(1.dp, Color(0xFF262832))
                ) {
                    GoogleLinkButtonContent(isLinkingGoogle)
                }
            }
        }
    }
}

/**
 * Reading isLinkingGoogle.value here makes this label recompose whenever the flag changes; it
 * emits into the Button's content row, so the spinner and text sit side by side.
 */
@Composable
private fun GoogleLinkButtonContent(isLinkingGoogle: MutableState<Boolean>) {
    if (isLinkingGoogle.value) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = Color.White)
        Spacer(Modifier.width(10.dp))
        // A lang value of "id" selects the Indonesian text, and any other value falls back to
        // English.
        Text(if (L.lang == "id") "Menghubungkan..." else "Linking...", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    } else {
        Text(if (L.lang == "id") "Hubungkan Akun Google" else "Link Google Account", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
