/*
 * Shows the account-deletion warning, then a tinted box holding the OTP send step, then the OTP
 * and password inputs once an OTP is marked as sent, and last any error message.
 * DeleteAccountOtpContent gets the same isSendingDeleteOtp, deleteAccountError and deleteOtpSent
 * states. deleteOtpSent is what reveals the two inputs, so they appear only after something sets
 * it to true. The entered OTP and password are kept in caller-owned state and are not read here
 * beyond display.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L
import kotlinx.coroutines.CoroutineScope

// ──────────────────────────────────────────────────────────────────────────────
// Risky Zone card
// ──────────────────────────────────────────────────────────────────────────────
@Composable
internal fun RiskyZoneCard(
    session: UserSession,
    deleteAccountOtp: MutableState<String>,
    deleteAccountPass: MutableState<String>,
    scope: CoroutineScope,
    context: Context,
    isSendingDeleteOtp: MutableState<Boolean>,
    deleteAccountError: MutableState<String?>,
    deleteOtpSent: MutableState<Boolean>
) {
    // All state here is owned and passed in by the caller; this card shows it, sends the OTP through
    // DeleteAccountOtpContent and edits the OTP and password fields, and never deletes anything itself.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The account email is inlined in both languages; only the "id" text also lists match
        // history and Riot sync among the data being removed.
        Text(
            text = if (L.lang == "id")
                "Peringatan: Tindakan ini permanen. Semua data akun ${session.email} (termasuk riwayat match & sinkronisasi akun Riot) akan dihapus selamanya dari server BrileZo."
            else
                "Warning: This action is permanent. All account data for ${session.email} will be permanently deleted from BrileZo.",
            color = Color(0xFFCCCCCC),
            fontSize = 13.sp,
            lineHeight = 18.sp
        )

        // Translucent warning box; the low alpha in the fill and border colours lets the card
        // behind show through.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = Color(0x1FFF4655),
            border = BorderStroke(1.dp, Color(0x44FF4655))
        ) {
            // Gets the same error and sent states as this card, so whatever it writes to them
            // drives the error text and the input visibility below.
            DeleteAccountOtpContent(session, scope, context, isSendingDeleteOtp, deleteAccountError, deleteOtpSent)
        }

        if (deleteOtpSent.value) {
            OutlinedTextField(
                value = deleteAccountOtp.value,
                // Accepts input of at most 6 characters and keeps only its digits
                onValueChange = {
                    if (it.length <= 6) {
                        // The length check runs on the raw input, so a 7-character paste such as
                        // "123 456" is dropped whole and the old value stays, while "12a4" is kept
                        // as "124".
                        deleteAccountOtp.value = it.filter { c -> c.isDigit() }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("OTP") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = C.paper,
                    unfocusedTextColor = C.paper,
                    cursorColor = C.red,
                    focusedBorderColor = C.red,
                    unfocusedBorderColor = Color(0xFF333333)
                )
            )

            // Stored exactly as typed, with no trimming; PasswordVisualTransformation masks only
            // what is drawn, not the stored value.
            OutlinedTextField(
                value = deleteAccountPass.value,
                onValueChange = { deleteAccountPass.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = C.paper,
                    unfocusedTextColor = C.paper,
                    focusedBorderColor = C.red,
                    unfocusedBorderColor = Color(0xFF333333)
                )
            )
        }

        // A non-null error shows even before any OTP is sent; the ?: "" only satisfies the
        // nullable type.
        if (deleteAccountError.value != null) {
            Text(
                text = deleteAccountError.value ?: "",
                color = C.red,
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
        }
    }
}
