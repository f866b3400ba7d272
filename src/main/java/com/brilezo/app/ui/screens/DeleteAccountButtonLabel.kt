/*
 * Renders the button labels for the account deletion flow, reading Compose state so the text
 * changes while a request is running. The delete label shows a progress text while the shared
 * deleting flag is true and the localized label otherwise. The OTP label chooses among three texts
 * using two flags.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brilezo.app.ui.L

class DeleteAccountButtonLabel(private val isDeletingAccountState: MutableState<Boolean>) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading the flag's value during composition subscribes this Text to it, so flipping the
        // flag recomposes the label.
        Text(text = if (isDeletingAccount(isDeletingAccountState)) "Memproses..." else L.deleteAccountBtn)
    }
}

private fun isDeletingAccount(state: MutableState<Boolean>) = state.value

/**
 * Label of the send-OTP button in the delete dialog.
 */
@Composable
internal fun RowScope.SendDeleteOtpButtonLabel(
    isSendingDeleteOtp: MutableState<Boolean>,
    deleteOtpSent: MutableState<Boolean>
) {
                    Text(
                        when {
                            // Sending takes precedence over sent: when both flags are true, as
                            // during a resend, the progress text is shown.
                            isSendingDeleteOtp.value -> "Mengirim OTP..."
                            deleteOtpSent.value -> "KIRIM ULANG KODE OTP"
                            else -> "KIRIM KODE OTP HAPUS AKUN"
                        },
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
}
