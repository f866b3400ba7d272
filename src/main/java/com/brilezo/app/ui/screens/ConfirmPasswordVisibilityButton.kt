/*
 * Draws an icon button that flips the caller-owned confirm-password visibility flag on each tap.
 * Because the flag is a MutableState, this icon and any field that reads the flag recompose
 * together.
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
fun ConfirmPasswordVisibilityButton(showConfirmPassword: MutableState<Boolean>) {
    IconButton(onClick = {
        showConfirmPassword.value = !showConfirmPassword.value }) {
        Icon(
            imageVector = if (showConfirmPassword.value) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
            contentDescription = null, modifier = Modifier.size(20.dp),
            tint = Color(0xFF888888)
        )
    }
}
