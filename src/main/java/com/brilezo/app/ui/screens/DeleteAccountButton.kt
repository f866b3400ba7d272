/*
 * Shows the red button that confirms account deletion and starts it. A click marks the deletion as
 * running and clears any earlier error. It then launches DeleteAccountCoroutine in the caller's
 * scope and hands it the same state holders, the context and onLogout. The button stays disabled
 * until sendDeleteAccountOtp has set deleteOtpSent.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Konfirmasi hapus akun dengan OTP.
 */
@Composable
internal fun DeleteAccountButton(
    scope: CoroutineScope,
    user: UserSession,
    deleteAccountOtp: MutableState<String>,
    deleteAccountPassword: MutableState<String>,
    context: Context,
    onLogout: () -> Unit,
    isDeletingAccount: MutableState<Boolean>,
    deleteAccountError: MutableState<String?>,
    showDeleteAccountDialog: MutableState<Boolean>,
    deleteOtpSent: MutableState<Boolean>
) {
            // isDeletingAccount turns true before the launch, so on the next recomposition the
            // enabled check disables the button and a pending run cannot be started twice. For
            // example, an OTP of " 123456 " trims to six characters and enables the button, while
            // "12345" does not.
            Button(
                onClick = {
                    isDeletingAccount.value = true
                    deleteAccountError.value = null
                    scope.launch {
                        // The OTP and password go in as MutableState holders rather than strings,
                        // so the coroutine reads whatever they hold when it runs.
                        DeleteAccountCoroutine(
                            user,
                            deleteAccountOtp,
                            deleteAccountPassword,
                            isDeletingAccount,
                            context,
                            onLogout,
                            showDeleteAccountDialog,
                            deleteAccountError
                        ).run()
                    }
                },
                // Aktif hanya setelah OTP terkirim dan kode 6 digit diisi
                enabled = !isDeletingAccount.value && deleteOtpSent.value && deleteAccountOtp.value.trim().length == 6,
                colors = ButtonDefaults.buttonColors(
                    containerColor = C.red,
                    contentColor = C.paper
                )
            ) {
                // DeleteAccountButtonLabel(isDeletingAccount) returns a RowScope content lambda,
                // which is called here with the Button's own RowScope as its receiver.
                DeleteAccountButtonLabel(isDeletingAccount)(this)
            }
}
