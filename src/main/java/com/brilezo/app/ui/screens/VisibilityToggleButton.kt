/*
 * Shows an eye icon button that flips a caller-owned boolean on each tap, so the caller can read
 * the same state to decide how the password field is shown.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun VisibilityToggleButton(showNewPassword: androidx.compose.runtime.MutableState<Boolean>) {
    // The value is negated in place, and because the holder is shared, the icon and whatever reads
    // it both recompose.
    IconButton(onClick = { showNewPassword.value = !showNewPassword.value }) {
        // The open eye shows while the value is true and the crossed-out eye shows while it is
        // false.
        Icon(
            imageVector = if (showNewPassword.value) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color(0xFF888888)
        )
    }
}
