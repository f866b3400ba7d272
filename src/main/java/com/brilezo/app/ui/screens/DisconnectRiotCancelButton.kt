/*
 * Cancel button for the Riot disconnect dialog: a click only sets the dialog's visibility state to
 * false, closing it without any request.
 */
package com.brilezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class DisconnectRiotCancelButton(private val showDisconnectRiotDialogState: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {

        // remember has no keys, so the lambda keeps the state holder from the first composition.
        val onClick = 
            remember {
                {
                    setShowDisconnectRiotDialog(showDisconnectRiotDialogState, false)
                }
            }

        TextButton(onClick = onClick) {
            SettingsDialogLabels.disconnectRiotCancelLabel(this)
        }
    }
}
