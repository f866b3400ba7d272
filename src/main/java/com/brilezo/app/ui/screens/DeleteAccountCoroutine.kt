package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.brilezo.app.data.BrilezoApi

/**
 * Suspending body of the account-deletion request, writing its outcome back into the dialog's
 * state holders.
 */
class `DeleteAccountCoroutine`(private val user: com.brilezo.app.data.UserSession, private val deleteAccountOtpDelegate: MutableState<String>, private val deleteAccountPasswordDelegate: MutableState<String>, private val isDeletingAccountDelegate: MutableState<Boolean>, private val context: android.content.Context, private val onLogout: () -> Unit, private val showDeleteAccountDialogDelegate: MutableState<Boolean>, private val deleteAccountErrorDelegate: MutableState<String?>) {

    // Deletes the account with the entered OTP and password; logs out on success, shows the error otherwise.
    suspend fun run() {
        val token = user.token
        // The OTP is trimmed but the password is sent exactly as typed, including any spaces.
        val otp = getDeleteAccountOtp(deleteAccountOtpDelegate).trim()
        val password = getDeleteAccountPassword(deleteAccountPasswordDelegate)
        val result = BrilezoApi.deleteAccountWithOtp(token, otp, password)
        // Cleared before branching, so the busy state ends on success and on failure alike.
        setDeletingAccount(isDeletingAccountDelegate, false)
        result.onSuccess { message ->
            setShowDeleteAccountDialog(showDeleteAccountDialogDelegate, false)
            android.widget.Toast.makeText(context, "Akun Anda telah berhasil dihapus permanen.", android.widget.Toast.LENGTH_LONG).show()
            onLogout()
        }
        result.onFailure {
            // Falls back to a fixed message when the exception has no message.
            setDeleteAccountError(deleteAccountErrorDelegate, it.message ?: "Kode OTP salah atau gagal menghapus akun.")
        }
    }
}

private fun getDeleteAccountOtp(state: MutableState<String>) = state.value
private fun getDeleteAccountPassword(state: MutableState<String>) = state.value
private fun setDeletingAccount(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun setShowDeleteAccountDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun setDeleteAccountError(state: MutableState<String?>, value: String?) {
    state.value = value
}
