/*
 * Draws the confirm button of the Riot disconnect dialog and starts the disconnect work in the
 * given coroutine scope. A click sets the shared disconnecting flag to true, then launches
 * DisconnectRiotCoroutine with the same state holders to carry out the request. The button content
 * reads that flag through DisconnectRiotButtonContent.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DisconnectRiotButton(private val scope: CoroutineScope, private val user: UserSession, private val sessionManager: SessionManager, private val onUserUpdated: (UserSession) -> Unit, private val context: Context, private val isDisconnectingRiotState: MutableState<Boolean>, private val showDisconnectRiotDialogState: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {

        // The lambda is rebuilt only when a listed key changes; the two state holders are not
        // keys, so newly passed holders reach it only after some key changes.
        val disconnectRiotAccount: () -> Unit =
            remember(scope, user, sessionManager, onUserUpdated, context) {
                {
                    // The flag is set synchronously before launch, so the label switches on the
                    // click itself rather than when the coroutine starts.
                    setDisconnectingRiot(isDisconnectingRiotState, true)
                    scope.launch {
                        DisconnectRiotCoroutine(
                            user,
                            isDisconnectingRiotState, showDisconnectRiotDialogState, sessionManager, onUserUpdated, context)
    .run(
                        )
                    }
                }
            }

        Button(onClick = disconnectRiotAccount, colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor= C.red, contentColor= C.paper)) {
            DisconnectRiotButtonContent(isDisconnectingRiotState)(this)
        }
    }
}
