/*
 * Holds shared text colors for light cards and the app Typography.
 */
package com.brilezo.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Text on light cards. */
val DarkInk = Color(0xFF111111)

/** Secondary text on light cards. */
val GrayText = Color(0xFF6B6B6B)

/**
 * Only bodySmall is set here: 12.5sp text with 17sp line height. Every other style keeps its
 * Material 3 default.
 */
val Typography = Typography(
    bodySmall = TextStyle(fontSize = 12.5.sp, lineHeight = 17.sp, fontWeight = FontWeight.Normal),
)
