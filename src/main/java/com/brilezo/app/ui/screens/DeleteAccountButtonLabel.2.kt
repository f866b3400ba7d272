package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.DeleteAccountButtonLabel(
    isSendingDeleteOtp: MutableState<Boolean>,
    deleteOtpSent: MutableState<Boolean>
) {
                    Text(
                        when {
                            // Sending is checked first, so it wins over deleteOtpSent during a
                            // resend.
                            isSendingDeleteOtp.value -> "Mengirim OTP..."
                            // Once a code has gone out, the label offers a resend instead.
                            deleteOtpSent.value -> "KIRIM ULANG KODE OTP"
                            else -> "KIRIM KODE OTP HAPUS AKUN"
                        },
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
}
