package com.brilezo.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Closes the delete dialog by clearing showDeleteAccountDialog; isDeletingAccount is read only to
 * guard the tap.
 */
@Composable
internal fun CancelDeleteAccountButton(
    isDeletingAccount: MutableState<Boolean>,
    showDeleteAccountDialog: MutableState<Boolean>
) {
            TextButton(
                // Dialog tidak bisa ditutup selama penghapusan berjalan
                onClick = { if (!isDeletingAccount.value) showDeleteAccountDialog.value = false },
                content = cancelButtonLabel
            )
}
