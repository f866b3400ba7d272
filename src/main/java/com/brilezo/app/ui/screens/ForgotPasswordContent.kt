/*
 * Renders the forgot-password panel: a notice naming the user's email, a resend link, and a link
 * that leaves the mode. Every piece of state is a MutableState holder owned by the caller, so this
 * composable only reads and writes those holders and recomposes when they change. A resend tap
 * raises the sending flag, then launches sendForgotPasswordOtp in the caller's scope with the flag
 * and the error holder. The other link clears the mode flag and the typed OTP.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L
import kotlinx.coroutines.launch

@Composable
fun ForgotPasswordContent(
    user: UserSession,
    scope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    isForgotOldPasswordMode: androidx.compose.runtime.MutableState<Boolean>,
    forgotOldPasswordOtp: androidx.compose.runtime.MutableState<String>,
    isSendingForgotPasswordOtp: androidx.compose.runtime.MutableState<Boolean>,
    changePasswordError: androidx.compose.runtime.MutableState<String?>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(
            text = if (L.lang == "id")
                "Mode Lupa Password: Kode OTP 6 digit telah dikirimkan ke email ${user.email}."
            else
                "Forgot Password Mode: A 6-digit OTP has been sent to ${user.email}.",
            color = Color(0xFFFF8888),
            fontSize = 12.sp,
            lineHeight = 16.sp
        )
        Spacer(modifier = Modifier.height(8.dp))
        // SpaceBetween pushes the resend link and the exit link to opposite ends of the full-width
        // row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (isSendingForgotPasswordOtp.value)
                    "Mengirim OTP..."
                else if (L.lang == "id")
                    "Kirim ulang OTP"
                else
                    "Resend OTP",
                modifier = Modifier.clickable(enabled = !isSendingForgotPasswordOtp.value) {
                    // The flag is raised before launching, so the next recomposition disables this
                    // clickable and shows the sending label, and further taps during that send are
                    // ignored.
                    isSendingForgotPasswordOtp.value = true
                    // The send runs as a coroutine in the supplied scope rather than inside the
                    // click handler, so it lives as long as that scope.
                    scope.launch {
                        // This composable never sets the flag back to false, so the link is
                        // enabled again only when the code that receives the holder clears it.
                        sendForgotPasswordOtp(
                            user = user,
                            isSendingForgotPasswordOtp = isSendingForgotPasswordOtp,
                            context = context,
                            changePasswordError = changePasswordError
                        )
                    }
                },
                color = C.paper,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = if (L.lang == "id") "Saya ingat password lama" else "I remember old password",
                modifier = Modifier.clickable {
                    // Leaving the mode also empties the OTP, so no typed code remains if the mode
                    // is entered again.
                    isForgotOldPasswordMode.value = false
                    forgotOldPasswordOtp.value = ""
                },
                color = Color(0xFF999999),
                fontSize = 12.sp
            )
        }
    }
}
