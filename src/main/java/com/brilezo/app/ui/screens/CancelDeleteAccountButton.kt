/*
 * Shows the cancel button of the delete-account dialog, which closes the dialog by setting
 * showDeleteAccountDialog to false, but only while no deletion is running.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L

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

/**
 * The TextButton content slot uses this label: it reads "Batal" when L.lang equals "id" and
 * "Cancel" for any other value.
 */
internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(if (L.lang == "id") "Batal" else "Cancel", color = C.paper)
}
