/*
 * Renders the delete-account OTP step: a red notice naming the user's email, then a full-width
 * button that requests the code. The three flags are MutableState holders owned by the caller, and
 * this composable only reads and writes them. A click sets the sending flag and clears the error,
 * then launches sendDeleteAccountOtp in the caller's scope. The button's enabled state and its
 * label recompose from those same flags.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun DeleteAccountOtpContent(
    user: UserSession,
    scope: CoroutineScope,
    context: Context,
    isSendingDeleteOtp: MutableState<Boolean>,
    deleteAccountError: MutableState<String?>,
    deleteOtpSent: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Indonesian text is chosen only when L.lang is exactly "id"; every other value falls back
        // to English.
        Text(
            text = if (L.lang == "id") "Untuk keamanan akun, Anda wajib memverifikasi kode OTP 6 digit yang dikirimkan ke email terdaftar Anda (${user.email}):" else "For security, you must verify the 6-digit OTP code sent to your registered email (${user.email}):",
            color = Color(0xFFFF8888),
            fontSize = 12.sp,
            lineHeight = 16.sp
        )
        Spacer(modifier = Modifier.height(8.dp))

        // This value is read during composition, so the button's enabled flag follows the sending
        // state. While it is true the button is disabled, which blocks a second request while one
        // is in flight.
        val isSendingValue = isSendingDeleteOtp.value

        // The lambda is remembered per scope, user and context, so recompositions reuse it. The
        // state holders it captures are not keys, so the caller must keep passing the same
        // holders.
        val onClick: () -> Unit = remember(scope, user, context) {
            {
                isSendingDeleteOtp.value = true
                deleteAccountError.value = null
                scope.launch {
                    // Sets deleteOtpSent only on success, so a failed send keeps its previous value.
                    sendDeleteAccountOtp(user, isSendingDeleteOtp, context, deleteOtpSent, deleteAccountError)
                }
            }
        }

        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().height(36.dp),
            enabled = !isSendingValue,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = C.red, contentColor = Color.White)
        ) {
            SendDeleteOtpButtonLabel(isSendingDeleteOtp, deleteOtpSent)
        }
    }
}
