/*
 * Immutable value holding one party's display texts and its mode's fill and border colors.
 */
package com.brilezo.app.ui.screens

import androidx.compose.ui.graphics.Color

internal data class Party(
    val mode: String,
    val modeColor: Color,
    val modeBorder: Color,
    val need: String,
    val rank: String,
    val note: String,
    val host: String
)
