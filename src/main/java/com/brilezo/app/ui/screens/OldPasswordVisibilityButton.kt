/*
 * Draws an icon button that flips the caller-owned old-password visibility flag on each tap. Its
 * icon is redrawn from that same state.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun OldPasswordVisibilityButton(showOldPassword: MutableState<Boolean>) {
    IconButton(onClick = {
        showOldPassword.value = !showOldPassword.value
    }) {
        // An open eye means the password is shown and a crossed-out eye means it is hidden. The
        // icon is grey and 20dp in size.
        Icon(imageVector = if (showOldPassword.value) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
            contentDescription = null, modifier = Modifier.size(20.dp), tint = Color(0xFF888888))
    }
}
