/*
 * Draws a full-screen animated greeting: a logo that fades and grows in over two pulsing rings,
 * two centred text lines, and a thin bar near the bottom that fills from left to right. Two
 * Animatables drive it, each started by its own LaunchedEffect on first composition. The logo
 * value only feeds the image's graphics layer, while the bar value decides when the caller's
 * callback fires. The rings keep pulsing on their own infinite transitions until the screen leaves
 * composition.
 */
package com.brilezo.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilezo.app.R

/**
 * Splash animation: ring glow + logo, staggered taglines, and a progress
 * bar at the bottom. Once the bar has filled it calls [onFinished].
 *
 * `joined = true` shows "Terima kasih telah bergabung di"; `false` shows
 * "Selamat datang kembali di" (for returning users).
 */
@Composable
fun ThanksScreen(
    onFinished: () -> Unit,
    joined: Boolean = true,
    durationMs: Int = 2400,
) {
    // Both values run from 0 to 1 and are remembered, so recomposition keeps their progress;
    // progress is the filled fraction of the bar.
    val progress = remember { Animatable(0f) }
    val logoIn = remember { Animatable(0f) }

    // Keyed on Unit, each effect starts once and is cancelled if the screen leaves composition;
    // the two run side by side, so the 800 ms logo entrance does not delay the bar.
    LaunchedEffect(Unit) {
        logoIn.animateTo(1f, tween(800, easing = FastOutSlowInEasing))
    }
    LaunchedEffect(Unit) {
        // The second tween argument is a 600 ms start delay, so with the default 2400 the bar
        // fills and onFinished runs about 3000 ms after first composition; if the coroutine is
        // cancelled first, onFinished is never reached.
        progress.animateTo(1f, tween(durationMs, 600, LinearEasing))
        onFinished()
    }

    Box(Modifier.fillMaxSize().background(C.Ink)) {
        GridBackdrop()

        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 32.dp)
                .padding(bottom = 90.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Logo with a soft expanding light ring behind it.
            Box(Modifier.size(110.dp), contentAlignment = Alignment.Center) {
                Ring(delayMs = 0)
                // Offsetting by 1300 ms, half the 2600 ms ring cycle, keeps the two rings half a
                // cycle apart once both have started.
                Ring(delayMs = 1300)
                Image(
                    painter = painterResource(R.drawable.logo_brilezo),
                    contentDescription = "Logo BrileZo",
                    modifier = Modifier
                        .size(110.dp)
                        .graphicsLayer {
                            // Reading logoIn inside the graphicsLayer block updates only the layer
                            // each frame, not the layout; scale maps 0..1 onto 0.6..1.0, so a
                            // value of 0.5 gives 0.8.
                            alpha = logoIn.value
                            val s = 0.6f + logoIn.value * 0.4f
                            scaleX = s; scaleY = s
                        },
                )
            }

            Spacer(Modifier.height(44.dp))

            val heading = if (joined) "Terima kasih telah bergabung di" else "Selamat datang kembali di"
            Text(
                text = heading,
                color = C.Muted,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
                lineHeight = 25.sp,
                modifier = Modifier.reveal(400),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "BrileZo",
                color = C.Paper,
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-1.4).sp,
                lineHeight = 48.sp,
                modifier = Modifier.reveal(600),
            )
        }

        // Bottom progress bar.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 70.dp)
                .width(120.dp)
                .height(2.dp)
                .background(Color(0xFF1C1C1C)),
        ) {
            // fillMaxWidth takes a fraction, so the inner box covers progress.value of the 120 dp
            // track; for example, 0.5 fills 60 dp.
            Box(
                Modifier
                    .fillMaxWidth(progress.value)
                    .fillMaxHeight()
                    .background(C.Paper),
            )
        }
    }
}

@Composable
private fun Ring(delayMs: Int) {
    val transition = rememberInfiniteTransition(label = "ring")
    // k climbs from 0 to 1 over 2600 ms and then restarts at 0; StartOffset delays only the first
    // cycle.
    val k by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2600, easing = FastOutSlowInEasing),
            initialStartOffset = StartOffset(delayMs),
        ),
        label = "k",
    )
    // At k = 0 the ring matches the logo's 110 dp at 0.6 alpha; at k = 1 it is scaled 2.4 times
    // (264 dp) and fully transparent.
    Box(
        Modifier
            .size(110.dp)
            .scale(1f + k * 1.4f)
            .alpha((1f - k) * 0.6f)
            .border(1.dp, Color.White, CircleShape),
    )
}
