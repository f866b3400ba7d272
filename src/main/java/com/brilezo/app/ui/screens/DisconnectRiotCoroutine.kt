package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.L

/**
 * Suspending body of the Riot unlink, writing its outcome back into the dialog's state holders.
 */
class DisconnectRiotCoroutine(
    private val user: UserSession,
    private val isDisconnectingRiotState: MutableState<Boolean>,
    private val showDisconnectRiotDialogState: MutableState<Boolean>,
    private val sessionManager: SessionManager,
    private val onUserUpdated: (UserSession) -> Unit,
    private val context: Context
) {

    // Unlinks the Riot account; the session the backend returns is saved and shown.
    suspend fun run() {
        val result = BrilezoApi.disconnectRiot(user.token)
        setDisconnectingRiot(isDisconnectingRiotState, false)
        setShowDisconnectRiotDialog(showDisconnectRiotDialogState, false)
        result.onSuccess { updatedUser ->
            sessionManager.saveUser(updatedUser)
            onUserUpdated(updatedUser)
            Toast.makeText(context, if (L.lang == "id") "Akun Riot diputuskan." else "Riot account disconnected.", Toast.LENGTH_SHORT).show()
        }.onFailure {
            Toast.makeText(context, it.message ?: "Gagal memutuskan akun Riot.", Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * Label of the unlink confirm button, driven by the shared disconnecting flag.
 */
class DisconnectRiotButtonContent(private val isDisconnectingRiotState: MutableState<Boolean>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(if (isDisconnectingRiotState.value) "Memproses..." else if (L.lang == "id") "Putuskan" else "Disconnect")
    }
}

internal fun setDisconnectingRiot(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setShowDisconnectRiotDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
