/*
 * Draws the eye icon for the login password field, crossed out while the password is visible and
 * open while it is hidden. The null contentDescription leaves the icon unlabeled for accessibility
 * services.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun LoginPasswordToggleIcon(showPassword: Boolean) {
    Icon(
        imageVector = if (showPassword) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF7A7E8C)
    )
}
