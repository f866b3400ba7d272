/*
 * Performs the account deletion request and writes its outcome back into the dialog's Compose
 * state. run reads the OTP and password from state and calls the API with the session token. It
 * then clears the deleting flag before branching: on success it closes the dialog, shows a toast
 * and calls onLogout, and on failure it stores an error message. run only ever sets the deleting
 * flag back to false; setting it to true is left to whatever launches it.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.data.UserSession

class DeleteAccountCoroutine(private val user: UserSession, private val deleteAccountOtpState: MutableState<String>, private val deleteAccountPasswordState: MutableState<String>, private val isDeletingAccountState: MutableState<Boolean>, private val context: Context, private val onLogout: () -> Unit, private val showDeleteAccountDialogState: MutableState<Boolean>, private val deleteAccountErrorState: MutableState<String?>) {

    // Deletes the account with the entered OTP and password; logs out on success, shows the error otherwise.
    suspend fun run() {
        val token = user.token
        // The OTP is trimmed so stray spaces from input don't fail the check, while the password
        // is sent exactly as typed.
        val otp = getDeleteAccountOtp(deleteAccountOtpState).trim()
        val password = getDeleteAccountPassword(deleteAccountPasswordState)
        val result = BrilezoApi.deleteAccountWithOtp(token, otp, password)
        // The flag is cleared before either branch, so the progress label stops on success and on
        // failure alike.
        setDeletingAccount(isDeletingAccountState, false)
        result.onSuccess { message ->
            setShowDeleteAccountDialog(showDeleteAccountDialogState, false)
            android.widget.Toast.makeText(context, "Akun Anda telah berhasil dihapus permanen.", android.widget.Toast.LENGTH_LONG).show()
            // onLogout runs last, after the dialog state is closed and the toast is queued.
            onLogout()
        }
        result.onFailure {
            // A fixed message is used when the failure's exception has a null message.
            setDeleteAccountError(deleteAccountErrorState, it.message ?: "Kode OTP salah atau gagal menghapus akun.")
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
