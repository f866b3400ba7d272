package com.brilezo.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.ui.C
import com.brilezo.app.ui.MonoText
import com.brilezo.app.ui.Panel

// Panel with a currency icon, its amount and a caption below.
@Composable
private fun Balance(iconRes: Int, value: String, label: String, modifier: Modifier) = Panel(modifier, 16.dp) {
    // Filling the width lets the center alignment use the panel's full width, which the caller
    // sets through the modifier.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The caption doubles as the icon's content description, so both carry the same text.
        Image(painterResource(iconRes), label, Modifier.size(24.dp))
        Spacer(Modifier.height(8.dp))
        MonoText(value, color = C.paper, sizeSp = 15.sp, weight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        // The extra side padding keeps a long caption away from the panel edges.
        MonoText(label, Modifier.padding(horizontal = 4.dp), Color(0xFF888888), 10.sp)
    }
}
