/*
 * Links a Riot account by sending the URL captured after Riot login to the backend.
 * processRiotLink rejects a blank URL, sets the loading and error state, and launches
 * linkRiotAccount in the given scope. linkRiotAccount clears the loading flag. On success it saves
 * and reports the updated user and closes the login web view; on failure it records and shows the
 * error. Messages are Indonesian when L.lang is "id" and English otherwise.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.ui.L
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun linkRiotAccount(
    user: UserSession,
    urlInput: String,
    isLinkingRiot: MutableState<Boolean>,
    sessionManager: SessionManager,
    onUserUpdated: (UserSession) -> Unit,
    context: Context,
    showRiotLoginWebView: MutableState<Boolean>,
    riotLinkError: MutableState<String?>
) {
    // Surrounding whitespace is trimmed here, and processRiotLink has already dropped blank input.
    val result = BrilezoApi.linkRiot(user.token, urlInput.trim())
    isLinkingRiot.value = false
    if (result.isSuccess) {
        val updatedUser = result.getOrThrow()
        sessionManager.saveUser(updatedUser)
        onUserUpdated(updatedUser)
        // Only success closes the web view, so a failed link leaves it open for another try.
        showRiotLoginWebView.value = false
        
        val linkSuccessMessage = if (L.lang == "id") {
            "Berhasil menautkan akun Riot: ${updatedUser.riotGameName}#${updatedUser.riotTagLine}!"
        } else {
            "Successfully linked Riot account: ${updatedUser.riotGameName}#${updatedUser.riotTagLine}!"
        }
        Toast.makeText(context, linkSuccessMessage, Toast.LENGTH_LONG).show()
    }
    result.exceptionOrNull()?.let {
        // The server's message is used first; the localized fallback applies only when the
        // exception has no message.
        riotLinkError.value = it.message ?: if (L.lang == "id") "Gagal menautkan akun Riot. Pastikan token URL valid." else "Failed to link Riot account. Ensure token URL is valid."
        Toast.makeText(context, riotLinkError.value ?: "", Toast.LENGTH_LONG).show()
    }
}

// Kirim URL hasil login Riot ke backend; URL kosong diabaikan.
internal fun processRiotLink(
    scope: CoroutineScope,
    isLinkingRiot: MutableState<Boolean>,
    riotLinkError: MutableState<String?>,
    session: UserSession,
    sessionManager: SessionManager,
    onUserUpdated: (UserSession) -> Unit,
    context: Context,
    showRiotLoginWebView: MutableState<Boolean>,
    url: String
) {
    if (url.isBlank()) return
    // Raised before the request, so the loading dialog shows until linkRiotAccount clears it.
    isLinkingRiot.value = true
    // Clears any earlier error so a stale message is not shown while the new request runs.
    riotLinkError.value = null
    scope.launch {
        linkRiotAccount(session, url, isLinkingRiot, sessionManager, onUserUpdated, context, showRiotLoginWebView, riotLinkError)
    }
}
