/*
 * Renders a password change form as a composable that fills a box, and turns its two clickable
 * actions into coroutine calls on the user session. Every value it shows or edits lives in
 * MutableState objects handed in by the caller, so typing, toggles and error messages are written
 * straight into that shared state and redrawn on the next recomposition. In normal mode the form
 * asks for the current password; the forgot link switches to a mode that swaps that field for an
 * OTP section and a six-digit code field. The save button is enabled only once the inputs look
 * complete, and submitPassword then checks the new password rules and the confirmation before
 * launching changePassword with the same states.
 */
package com.brilezo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L
import com.brilezo.app.ui.WhiteButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the composable function type taking a BoxScope, so an instance can be passed wherever
 * such a panel lambda is expected and called like a function. It keeps no state beyond the
 * constructor parameters; the caller creates and owns them, so two panels built on the same states
 * would show and edit the same values.
 */
class PasswordChangePanel(
    private val oldPasswordInput: MutableState<String>,
    private val forgotOldPasswordOtp: MutableState<String>,
    private val newPasswordInput: MutableState<String>,
    private val confirmPasswordInput: MutableState<String>,
    private val scope: CoroutineScope,
    private val user: UserSession,
    private val isForgotOldPasswordMode: MutableState<Boolean>,
    private val context: Context,
    private val showOldPassword: MutableState<Boolean>,
    private val changePasswordError: MutableState<String?>,
    private val isSendingForgotPasswordOtp: MutableState<Boolean>,
    private val showNewPassword: MutableState<Boolean>,
    private val showConfirmPassword: MutableState<Boolean>,
    private val isChangingPassword: MutableState<Boolean>
) : @Composable ((BoxScope) -> Unit) {
    /**
     * Lays out, top to bottom, the header, a divider, either the current password field or the OTP
     * block, the two new password fields, an optional error line and the save button. Each state
     * value is read here during composition, so writing that state from a callback redraws the
     * panel with the new value.
     */
    @Composable
    override fun invoke(panelScope: BoxScope) {
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header: a lock icon on the left, then the title and subtitle stacked in a column
            // that takes the rest of the width through weight(1f).
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // contentDescription is null, so accessibility services treat the icon as
                // decoration and do not announce it on its own.
                Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = null,
                    modifier = Modifier
                        .size(22.dp),
                    tint = C.paper
                )
                Column(
                    modifier = Modifier
                        .weight(1f)
                ) {
                    // Text is picked by comparing L.lang with "id"; any other value falls through
                    // to English. The same test is repeated for every label and message below.
                    Text(
                        text = if (L.lang == "id") "Ubah Kata Sandi" else "Change Password",
                        color = C.paper,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(
                        modifier = Modifier
                            .height(3.dp)
                    )
                    Text(
                        text = if (L.lang == "id") {
                            "Kelola kata sandi akun Nimbus Anda"
                        } else {
                            "Manage your Nimbus account password"
                        },
                        color = Color(0xff7a7a7a),
                        fontSize = 12.sp
                    )
                }
            }
            Spacer(
                modifier = Modifier
                    .height(14.dp)
            )
            HorizontalDivider(color = Color(0xff222222))
            Spacer(
                modifier = Modifier
                    .height(14.dp)
            )
            // The forgot-mode flag decides which proof of identity the form collects: the current
            // password or an OTP. Only the chosen branch is composed, but the other branch's state
            // keeps whatever was typed, since nothing here clears it.
            if (!forgotModeOf(isForgotOldPasswordMode)) {
                // Typing writes each new value straight into oldPasswordInput, with no trimming or
                // length limit on this field.
                OutlinedTextField(
                    value = oldPasswordOf(oldPasswordInput),
                    onValueChange = { setOldPassword(oldPasswordInput, it) },
                    modifier = Modifier
                        .fillMaxWidth(),
                    label = { Text(if (L.lang == "id") "Password lama" else "Current password") },
                    trailingIcon = { VisibilityToggle(showOldPassword) },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    visualTransformation = PasswordVisualTransformation().takeIf {
                        // takeIf keeps the mask only while the visibility flag is false; once it
                        // is true, takeIf yields null and the elvis falls back to
                        // VisualTransformation.None, showing plain text.
                        shownOf(showOldPassword).not()
                    } ?: VisualTransformation.None,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = C.paper,
                        unfocusedTextColor = C.paper,
                        focusedContainerColor = Color(0xff0d0d0d),
                        unfocusedContainerColor = Color(0xff0d0d0d),
                        cursorColor = C.paper,
                        focusedBorderColor = C.paper,
                        unfocusedBorderColor = Color(0xff282828)
                    )
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp, bottom = 4.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Link shown only in the normal branch; a tap goes through
                    // forgotPasswordClick, which flips the form into the OTP branch on the next
                    // recomposition.
                    Text(
                        text = if (L.lang == "id") "Lupa password lama?" else "Forgot current password?",
                        color = C.red,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .clickable {
                            forgotPasswordClick(
                                scope,
                                isForgotOldPasswordMode,
                                changePasswordError,
                                isSendingForgotPasswordOtp,
                                user,
                                context
                            )
                        }
                            .padding(vertical = 4.dp)
                    )
                }
            } else {
                // OTP block, drawn inside a tinted, bordered surface; ForgotOtpSection gets the
                // same mode, OTP, sending and error states that the rest of the panel reads.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = Color(0x1fff4655),
                    border = BorderStroke(1.dp, Color(0x44ff4655))
                ) {
                    ForgotOtpSection(
                        user,
                        scope,
                        context,
                        isForgotOldPasswordMode,
                        forgotOldPasswordOtp,
                        isSendingForgotPasswordOtp,
                        changePasswordError
                    )
                }
                Spacer(
                    modifier = Modifier
                        .height(10.dp)
                )
                OutlinedTextField(
                    value = forgotOtpOf(forgotOldPasswordOtp),
                    onValueChange = {
                    if (it.length <= 6) {
                        // The raw length is checked before filtering, so any input longer than six
                        // characters is dropped whole and the field keeps its old value. Within
                        // the limit, non-digits are stripped: pasting "12a456" (6 characters)
                        // stores "12456", and typing a seventh digit after "123456" is ignored.
                        setForgotOtp(
                            forgotOldPasswordOtp,
                            it.filter { c -> c.isDigit() })
                    }
                },
                    modifier = Modifier
                        .fillMaxWidth(),
                    label = { Text(if (L.lang == "id") "Kode OTP" else "OTP code") },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = C.paper,
                        unfocusedTextColor = C.paper,
                        focusedContainerColor = Color(0xff0d0d0d),
                        unfocusedContainerColor = Color(0xff0d0d0d),
                        cursorColor = C.red,
                        focusedBorderColor = C.red,
                        unfocusedBorderColor = Color(0xff282828)
                    )
                )
                Spacer(
                    modifier = Modifier
                        .height(10.dp)
                )
            }
            // New password field; the stored text is untrimmed, and its untrimmed length is what
            // the save button's enabled test checks.
            OutlinedTextField(
                value = newPasswordOf(newPasswordInput),
                onValueChange = { setNewPassword(newPasswordInput, it) },
                modifier = Modifier
                    .fillMaxWidth(),
                label = { Text(if (L.lang == "id") "Password baru" else "New password") },
                trailingIcon = { VisibilityToggle(showNewPassword) },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                visualTransformation = PasswordVisualTransformation().takeIf {
                    shownOf(showNewPassword).not()
                } ?: VisualTransformation.None,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = C.paper,
                    unfocusedTextColor = C.paper,
                    focusedContainerColor = Color(0xff0d0d0d),
                    unfocusedContainerColor = Color(0xff0d0d0d),
                    cursorColor = C.paper,
                    focusedBorderColor = C.paper,
                    unfocusedBorderColor = Color(0xff282828)
                )
            )
            Spacer(
                modifier = Modifier
                    .height(10.dp)
            )
            // Confirmation field with its own visibility flag; its text is compared with the new
            // password only on submit, not while typing.
            OutlinedTextField(
                value = confirmPasswordOf(confirmPasswordInput),
                onValueChange = { setConfirmPassword(confirmPasswordInput, it) },
                modifier = Modifier
                    .fillMaxWidth(),
                label = { Text(if (L.lang == "id") "Konfirmasi password baru" else "Confirm new password") },
                trailingIcon = { VisibilityToggle(showConfirmPassword) },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                visualTransformation = PasswordVisualTransformation().takeIf {
                    shownOf(showConfirmPassword).not()
                } ?: VisualTransformation.None,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = C.paper,
                    unfocusedTextColor = C.paper,
                    focusedContainerColor = Color(0xff0d0d0d),
                    unfocusedContainerColor = Color(0xff0d0d0d),
                    cursorColor = C.paper,
                    focusedBorderColor = C.paper,
                    unfocusedBorderColor = Color(0xff282828)
                )
            )
            // The error line appears only while changePasswordError is non-null; submitPassword
            // and forgotPasswordClick both set it to null before starting work, which hides the
            // line. orEmpty only satisfies the String parameter, since the value was just checked.
            if (changeErrorOf(changePasswordError) != null) {
                Spacer(
                    modifier = Modifier
                        .height(10.dp)
                )
                Text(
                    text = changeErrorOf(changePasswordError).orEmpty(),
                    color = Color(0xffff5555),
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }
            Spacer(
                modifier = Modifier
                    .height(14.dp)
            )
            // The label switches to the saving text while isChangingPassword is true. The button
            // is enabled only when no change is running, the new password has at least 8
            // characters, the confirmation is not empty and the identity proof is present; this is
            // only a first filter, as submitPassword applies the full rules.
            WhiteButton(
                text = if (changingOf(isChangingPassword)) {
                    if (L.lang == "id") "Menyimpan..." else "Saving..."
                } else {
                    if (L.lang == "id") "Simpan Password Baru" else "Save New Password"
                },
                onClick = {
                submitPassword(
                    scope,
                    newPasswordInput,
                    changePasswordError,
                    confirmPasswordInput,
                    isChangingPassword,
                    user,
                    isForgotOldPasswordMode,
                    oldPasswordInput,
                    forgotOldPasswordOtp,
                    context
                )
            },
                modifier = Modifier
                    .fillMaxWidth(),
                height = 42.dp,
                enabled = changingOf(isChangingPassword).not().and(
                    newPasswordOf(newPasswordInput).length >= 8
                ).and(confirmPasswordOf(confirmPasswordInput).isNotEmpty()).and(
                    if (forgotModeOf(isForgotOldPasswordMode)) {
                        // In forgot mode the OTP must have exactly 6 characters, and the field's
                        // filter keeps it to digits, so "12345" leaves the button disabled and
                        // "123456" enables it.
                        forgotOtpOf(forgotOldPasswordOtp).length == 6
                    } else {
                        // In normal mode any non-empty current password is enough to enable the
                        // button.
                        oldPasswordOf(oldPasswordInput).isNotEmpty()
                    }
                )
            )
        }
    }

    /**
     * Starts the forgot-password flow. The three state writes happen synchronously on the click,
     * before the coroutine starts, so the next recomposition already shows the OTP branch with no
     * error, and the sending flag is true before sendForgotPasswordOtp runs.
     */
    private fun forgotPasswordClick(
        scope: CoroutineScope,
        isForgotMode: MutableState<Boolean>,
        error: MutableState<String?>,
        isSending: MutableState<Boolean>,
        session: UserSession,
        ctx: android.content.Context,
    ) {
        setForgotMode(isForgotMode, true)
        setChangeError(error, null)
        setSendingOtp(isSending, true)
        // launch returns at once; the click handler does not wait for the OTP request to finish.
        scope.launch { sendForgotPasswordOtp(session, isSending, ctx, error) }
    }

    /**
     * Validates the form and, if it passes, starts changePassword in the given scope. When a check
     * fails, it only writes a message to the error state and returns, leaving the inputs and the
     * changing flag untouched.
     */
    private fun submitPassword(
        scope: CoroutineScope,
        newPassword: MutableState<String>,
        error: MutableState<String?>,
        confirmPassword: MutableState<String>,
        changing: MutableState<Boolean>,
        session: UserSession,
        isForgotMode: MutableState<Boolean>,
        oldPassword: MutableState<String>,
        forgotOtp: MutableState<String>,
        ctx: android.content.Context,
    ) {
        // At least 8 characters with an uppercase letter, a digit and a symbol
        val candidate = newPasswordOf(newPassword).trim()
        // The rules apply to the trimmed text. For "Abcdef1! " the untrimmed length of 9 enables
        // the button, the check sees 8 characters and passes. "Ab1!xyz " has an untrimmed length
        // of 8 and enables the button too, but it trims to 7 and is rejected here. The infix `and`
        // does not short-circuit, so all four tests always run.
        val ok = (candidate.length >= 8) and
                candidate.any { it.isUpperCase() } and
                candidate.any { it.isDigit() } and
                // Any character that is neither a letter nor a digit counts as a symbol, including
                // a space inside the text: "Abc def1" trims to itself, has 8 characters, an
                // uppercase A, a digit and the space, so it passes.
                candidate.any { it.isLetterOrDigit().not() }
        if (!ok) {
            setChangeError(
            error,
            if (L.lang == "id") {
            "Password minimal 8 karakter serta wajib mengandung huruf kapital, angka/nomor, dan simbol/karakter khusus."
        } else {
            "Password must be at least 8 characters and include uppercase, number, and special character."
        }
        )
            return
        }
        // This comparison uses the untrimmed texts, unlike the rule check above: "Abcdef1!"
        // against "Abcdef1! " passes the rules but fails here as a mismatch.
        if (newPasswordOf(newPassword) != confirmPasswordOf(confirmPassword)) {
            setChangeError(
            error,
            if (L.lang == "id") {
            "Konfirmasi password baru tidak cocok."
        } else {
            "New passwords do not match."
        }
        )
            return
        }
        // The changing flag is set before the launch, so the next recomposition disables the
        // button and shows the saving label while changePassword is queued or running.
        setChanging(changing, true)
        setChangeError(error, null)
        // changePassword is given both the old password and the OTP states along with the mode
        // flag; this method passes both regardless of mode and does not pick between them.
        scope.launch {
            changePassword(
                session,
                isForgotMode,
                oldPassword,
                newPassword,
                forgotOtp,
                changing,
                ctx,
                confirmPassword,
                error
            )
        }
    }

    /**
     * This forwards to VisibilityToggleButton with the per-field flag. Each password field has its own
     * flag, so revealing one leaves the others masked.
     */
    @Composable
    private fun VisibilityToggle(state: MutableState<Boolean>) = VisibilityToggleButton(state)

    /**
     * This forwards to ForgotPasswordContent with the same states the panel uses, so changes made there
     * are seen here on the next recomposition.
     */
    @Composable
    private fun ForgotOtpSection(
        session: UserSession,
        scope: CoroutineScope,
        ctx: android.content.Context,
        isForgotMode: MutableState<Boolean>,
        otp: MutableState<String>,
        isSending: MutableState<Boolean>,
        error: MutableState<String?>,
    ) = ForgotPasswordContent(session, scope, ctx, isForgotMode, otp, isSending, error)

    /**
     * Each getter reads .value, so a call made during composition is tracked, and each setter
     * writes .value, which schedules recomposition of the readers. They take the state as a
     * parameter rather than using the fields, so any helper works on whatever state is passed to
     * it.
     */
    private fun forgotOtpOf(state: MutableState<String>) = state.value
    private fun setForgotOtp(state: MutableState<String>, value: String) {
        state.value = value
    }
    private fun oldPasswordOf(state: MutableState<String>) = state.value
    private fun setOldPassword(state: MutableState<String>, value: String) {
        state.value = value
    }
    private fun newPasswordOf(state: MutableState<String>) = state.value
    private fun setNewPassword(state: MutableState<String>, value: String) {
        state.value = value
    }
    private fun confirmPasswordOf(state: MutableState<String>) = state.value
    private fun setConfirmPassword(state: MutableState<String>, value: String) {
        state.value = value
    }
    private fun forgotModeOf(state: MutableState<Boolean>) = state.value
    private fun setForgotMode(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }
    /**
     * Reads a visibility flag; there is no setter for it in this class, since the flags are only
     * passed on to VisibilityToggleButton.
     */
    private fun shownOf(state: MutableState<Boolean>) = state.value
    private fun changeErrorOf(state: MutableState<String?>) = state.value
    private fun setChangeError(state: MutableState<String?>, value: String?) {
        state.value = value
    }
    /**
     * Read both for the button label and for its enabled test, so the two agree within one
     * composition.
     */
    private fun changingOf(state: MutableState<Boolean>) = state.value
    private fun setChanging(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }
    /**
     * Within this class, only forgotPasswordClick calls this, and only with true; the same state
     * is also handed to ForgotOtpSection.
     */
    private fun setSendingOtp(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }
}
