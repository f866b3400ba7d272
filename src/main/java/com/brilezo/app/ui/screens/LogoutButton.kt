/*
 * Logout confirm button: a click hides the logout dialog, clears the session held by
 * RiotSilentTokenRefresher and then calls onLogout, in that order. The file also holds the
 * dialog-state setter that LogoutCancelButton uses as well.
 */
package com.brilezo.app.ui.screens

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brilezo.app.ui.C
import com.brilezo.app.util.RiotSilentTokenRefresher

class LogoutButton(private val onLogout: () -> Unit, private val showLogoutDialogState: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {

        // Only onLogout is a key; the dialog state holder stays the one captured when the lambda
        // was created.
        val clearSessionAndLogout = 
            remember(onLogout) {
                {
                    setShowLogoutDialog(showLogoutDialogState, false)
                    // Clearing comes before onLogout, so the refresher session is already cleared
                    // when onLogout runs.
                    RiotSilentTokenRefresher.clearSession()
                    onLogout()
                }
            }

        Button(onClick = clearSessionAndLogout, colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor= C.paper, contentColor= C.ink)) {
            SettingsDialogLabels.logoutConfirmLabel(this)
        }
    }
}

internal fun setShowLogoutDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
