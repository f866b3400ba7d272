/*
 * Holds ready-made button contents for the Settings dialogs as RowScope composable lambdas. They
 * are built once in an object, and each one reads L at composition time.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.brilezo.app.ui.C
import com.brilezo.app.ui.L

/**
 * Fixed button labels of the Settings dialogs.
 */
internal object SettingsDialogLabels {
    /**
     * The confirm label is bold and takes its text from L.logoutBtn.
     */
    val logoutConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(L.logoutBtn, fontWeight = FontWeight.Bold)
    }
    /**
     * L.lang is checked on each composition: "id" selects "Batal", and any other value shows
     * "Cancel".
     */
    val logoutCancelLabel: @Composable RowScope.() -> Unit = {
        Text(if (L.lang == "id") "Batal" else "Cancel", color = C.paper)
    }
    /**
     * The text is the same as logoutCancelLabel, but it is a separate value.
     */
    val disconnectRiotCancelLabel: @Composable RowScope.() -> Unit = {
        Text(if (L.lang == "id") "Batal" else "Cancel", color = C.paper)
    }
}
