package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brilezo.app.ui.L

/**
 * Label of the delete-account button, driven by the shared deleting flag.
 */
class `DeleteAccountButtonLabel`(private val isDeletingAccountDelegate: MutableState<Boolean>) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // "Memproses..." while the request runs, otherwise the localized button label.
        Text(text = if (isDeletingAccount(isDeletingAccountDelegate)) "Memproses..." else L.deleteAccountBtn)
    }
}
