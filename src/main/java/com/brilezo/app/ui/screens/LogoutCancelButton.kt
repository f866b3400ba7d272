/*
 * Cancel button for the logout dialog; a click only hides the dialog and leaves the session
 * untouched.
 */
package com.brilezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class LogoutCancelButton(private val showLogoutDialogState: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {

        // With a keyless remember, the lambda keeps the state holder from the first composition.
        val onClick = 
            remember {
                {
                    setShowLogoutDialog(showLogoutDialogState, false)
                }
            }

        TextButton(onClick = onClick) {
            SettingsDialogLabels.logoutCancelLabel(this)
        }
    }
}
