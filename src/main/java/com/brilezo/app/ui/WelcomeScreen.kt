/*
 * Builds the entry screen: a black page with a faint grid, a centred stack of wordmark, headline
 * and tagline, and a full-width start button at the bottom. Each visible piece is wrapped in
 * Reveal, which applies the reveal modifier, so it fades and slides in once when it first enters
 * composition. Staggered delays of 100, 300, 500 and 700 ms make the pieces appear from top to
 * bottom. The grid is drawn first inside the outer Box so everything else paints over it. Tapping
 * the button only invokes the onStart callback, so the caller decides what happens next.
 */
package com.brilezo.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import com.brilezo.app.R

// A two-colour foundation: pure black page, white for ink. One soft
// grey keeps secondary text readable without straying from the pair.
private val Ink = Color(0xFF000000)
private val Paper = Color(0xFFFFFFFF)
private val Muted = Color(0xFF8A8A8A)        // secondary text

/**
 * First screen: three lines that fade in one after another, and one
 * button to start.
 */
@Composable
fun WelcomeScreen(onStart: () -> Unit) {
    // Box draws its children in order, so GridBackdrop stays beneath the content column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Ink)
    ) {
        GridBackdrop()

        // The inset paddings keep content clear of the system bars, and the 24dp side padding also
        // limits how wide the full-width button can grow.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) gives this column all the height left after the button and bottom spacer,
            // so the text block is centred in the space above the button rather than on the whole
            // screen.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // Delays step by 200 ms while each tween runs 700 ms, so entrances overlap: the
                // tagline starts at 500 ms while the wordmark is still finishing at 800 ms.
                Reveal(delayMs = 100) {
                    WideWordmark()
                }
                Spacer(Modifier.height(38.dp))
                Reveal(delayMs = 300) {
                    Text(
                        text = "Northwind.example",
                        color = Paper,
                        style = MaterialTheme.typography.displaySmall,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                }
                Spacer(Modifier.height(22.dp))
                Reveal(delayMs = 500) {
                    Text(
                        text = buildAnnotatedString {
                            // Plain appends take the Muted colour set on the Text below, while the
                            // strong spans override it with Paper and semibold.
                            append("One minute from ")
                            strong("intent")
                            append(" to a ")
                            strong("ready")
                            append(", monetised business.")
                        },
                        color = Muted,
                        style = MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // The button is outside the weighted column, so it stays pinned near the bottom
            // whatever the text height.
            Reveal(delayMs = 700) {
                Button(
                    onClick = onStart,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Paper,
                        contentColor = Ink,
                    ),
                ) {
                    Text(
                        text = "Start",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            // This gap sits inside the navigation-bar padding, so it adds to the system inset
            // rather than replacing it.
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * withStyle applies the span only inside its block, so later appends go back to the base style.
 */
private fun AnnotatedString.Builder.strong(text: String) {
    withStyle(SpanStyle(color = Paper, fontWeight = FontWeight.SemiBold)) { append(text) }
}

/** Fades the content in and slides it up by 14dp after [delayMs]. */
@Composable
private fun Reveal(delayMs: Int, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier.reveal(delayMs)
    ) { content() }
}

/** The entrance of [Reveal] as a modifier: fades in and slides up by 14dp after [delayMs]. */
@Composable
fun Modifier.reveal(delayMs: Int): Modifier {
    // remember keeps the same Animatable across recompositions; LaunchedEffect(Unit) starts the
    // tween only when the caller first enters composition and restarts it if the caller leaves and
    // comes back.
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(700, delayMs, FastOutSlowInEasing))
    }
    // progress is read inside the graphicsLayer block, so each animation frame updates only layer
    // properties. At progress 0.5 the content is half transparent and sits 7dp below its resting
    // place; at 1 it is fully opaque with no offset.
    return this.graphicsLayer {
        alpha = progress.value
        translationY = (1f - progress.value) * 14.dp.toPx()
    }
}

/** The logo beside the widely spaced name. */
@Composable
fun WideWordmark() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The image is forced to 44dp whatever its intrinsic size.
        Image(painterResource(R.drawable.logo_brilezo), contentDescription = "Logo BrileZo", modifier = Modifier.size(44.dp))
        Spacer(Modifier.width(14.dp))
        // The wide letter spacing gives the name its spread-out look next to the logo.
        Text(text = "BRILEZO", color = Paper, fontSize = 22.sp, fontWeight = FontWeight.Bold, letterSpacing = 7.sp)
    }
}

/** A soft radial glow that breathes in slow cycles. */
@Composable
private fun LogoGlow() {
    val t = rememberInfiniteTransition(label = "glow")
    val k by t.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(4000, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "k",
    )
    Box(
        modifier = Modifier
            .size(260.dp)
            .alpha(0.55f + 0.45f * k)
            .scale(1f + 0.08f * k)
            .background(
                Brush.radialGradient(
                    listOf(Color(0x22FFFFFF), Color.Transparent)
                )
            )
    )
}

/**
 * Subtle structural grid over black, fading to a soft vignette around
 * the upper centre. The lines are barely-there white.
 */
@Composable
fun GridBackdrop() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .drawBehind {
                // The step is converted to pixels for the current density. Lines start at 0 and
                // repeat while below the edge, so a partial cell can remain at the right and
                // bottom. At 3x density the step is 132px, and a 1080px width gets lines at 0,
                // 132, up to 1056, which is nine lines.
                val step = 44.dp.toPx()
                val line = Color(0x0BFFFFFF)
                var x = 0f
                while (x < size.width) {
                    drawLine(line, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
                    x += step
                }
                // Horizontal lines use the same step as the vertical pass. Both passes must run
                // before the gradient, because the gradient is painted over them and darkens them
                // towards the edges.
                var y = 0f
                // The gradient centre is 38% down the height and its radius is 62% of the longer
                // side. On a 1080 by 2400 px screen that puts the centre at y 912 with a radius of
                // 1488 px.
                while (y < size.height) {
                    drawLine(line, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
                    y += step
                }
                // Transparent around the upper centre, black towards the edges.
                drawRect(
                    Brush.radialGradient(
                        colors = listOf(Color.Transparent, Ink),
                        center = Offset(size.width / 2f, size.height * 0.38f),
                        radius = size.maxDimension * 0.62f,
                    )
                )
            }
    )
}
