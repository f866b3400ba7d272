/*
 * Provides the shared Compose pieces the screens are built from, coloured from C for a black page.
 * Several take two names for one setting (text or label, size or sizeSp, subtitle or subhead) and
 * settle each pair with an elvis chain or a first-specified pick. Which name wins differs per
 * function and is noted where it matters. MonoText underlies the small captions, tags, prices and
 * pills. The four public button styles all pass through one private BaseButton that varies only
 * height, colours and border.
 */
package com.brilezo.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brilezo.app.R

/** A dark card: rounded corners ([radius]), a hairline border, content clipped and inset by [padding]. */
@Composable
fun Panel(
    modifier: Modifier = Modifier,
    padding: Dp = 0.dp,
    radius: Dp = 14.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // One shape serves both clip and border, so the outline follows the same corners as the
    // clipped fill.
    val shape = RoundedCornerShape(radius)
    // Order matters here. Clip comes before background so the fill is rounded, and padding comes
    // last so it insets the content inside the border instead of pushing the border out.
    Box(
        modifier
            .clip(shape)
            .background(Color(0xFF0A0A0A))
            .border(1.dp, Color(0xFF1F1F1F), shape)
            .padding(padding),
        content = content,
    )
}

/** Monospaced text; the size answers to [fontSize], [size] or [sizeSp], the weight to [fontWeight] or [weight]. */
@Composable
fun MonoText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = C.muted,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = 0.6.sp,
    size: TextUnit = TextUnit.Unspecified,
    sizeSp: TextUnit = TextUnit.Unspecified,
    weight: FontWeight? = null,
) {
    // The first size that isSpecified wins, in the order fontSize, size, sizeSp, else 12.sp. For
    // MonoText("A", size = 14.sp), fontSize is Unspecified and skipped, giving 14.sp. Weight
    // likewise takes fontWeight, then weight, then Medium.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = listOf(fontSize, size, sizeSp).firstOrNull { it.isSpecified } ?: 12.sp,
        fontWeight = fontWeight ?: weight ?: FontWeight.Medium,
        fontFamily = FontFamily.Monospace,
        letterSpacing = letterSpacing,
    )
}

/** A small outlined tag; text is [text] or [label], its colour [color] or [textColor], its border [border] or [borderColor]. */
@Composable
fun Chip(
    text: String = "",
    color: Color = C.soft,
    border: Color? = null,
    modifier: Modifier = Modifier,
    label: String? = null,
    textColor: Color? = null,
    borderColor: Color? = null,
) {
    // Here the second name wins: textColor overrides color, borderColor overrides border, and
    // label below overrides text. With only color = C.green, the chip gets green text, a 10% green
    // fill and a 40% green outline.
    val tint = textColor ?: color
    val shape = RoundedCornerShape(6.dp)
    Box(
        modifier
            .clip(shape)
            .background(tint.copy(alpha = 0.1f))
            .border(1.dp, borderColor ?: border ?: tint.copy(alpha = 0.4f), shape)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    ) {
        // Size and weight are fixed here, so callers can change only the text and its colour.
        MonoText(label ?: text, color = tint, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** A screen's title row: title, a line below it ([subtitle] or [subhead]) and [trailing] content at the end. */
@Composable
fun ScreenHeader(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    subhead: String? = null,
    trailing: @Composable () -> Unit = {},
) {
    Row(
        modifier
            .fillMaxWidth()
            .padding(start = 22.dp, end = 22.dp, top = 18.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the text column all the width left after trailing, which keeps trailing
        // at the row's end at its own size.
        Column(Modifier.weight(1f)) {
            Text(title, color = C.paper, fontSize = 26.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.6).sp)
            // subtitle wins over subhead. If the result is null or empty, both the line and its
            // spacer are left out, so the title sits alone.
            val sub = subtitle ?: subhead
            if (!sub.isNullOrEmpty()) {
                Spacer(Modifier.height(3.dp))
                Text(sub, color = Color(0xFF7A7A7A), fontSize = 13.sp)
            }
        }
        trailing()
    }
}

/** An upper-case caption above a group. */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    // The positional arguments fill MonoText's modifier, color, fontSize and fontWeight in that
    // order; uppercase() is locale-independent.
    MonoText(
        text.uppercase(),
        modifier.padding(start = 2.dp, top = 10.dp, bottom = 8.dp),
        Color(0xFF6A6A6A),
        11.sp,
        FontWeight.SemiBold,
        letterSpacing = 1.8.sp,
    )
}

/** A VP amount: the VP icon and the already formatted [text]. */
@Composable
fun Price(text: String, size: TextUnit = 15.sp, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon follows the text size plus two, read as dp, so the default 15.sp gives a 17.dp
        // icon.
        Image(painterResource(R.drawable.ic_vp), "VP", Modifier.size((size.value + 2).dp))
        MonoText(text, color = C.paper, fontSize = size, fontWeight = FontWeight.Bold)
    }
}

/** A remote image (skin, bundle, item) loaded by coil, fitted into [modifier]'s bounds. */
@Composable
fun SkinImage(url: String, modifier: Modifier = Modifier, contentDescription: String? = null) {
    // Fit keeps the image's aspect ratio and shows it whole inside the bounds, leaving empty bands
    // where the shapes differ. Coil loads it off the main thread and draws it when ready.
    AsyncImage(model = url, contentDescription = contentDescription, modifier = modifier, contentScale = ContentScale.Fit)
}

/**
 * Disabled colours come from the enabled ones: the fill at 35% alpha and the text at 60%. Each
 * style therefore fades in its own colour rather than turning grey.
 */
@Composable
private fun BaseButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    height: Dp,
    enabled: Boolean,
    containerColor: Color,
    contentColor: Color,
    border: BorderStroke? = null,
) {
    Button(
        onClick = onClick,
        modifier = modifier.height(height),
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = containerColor.copy(alpha = 0.35f),
            disabledContentColor = contentColor.copy(alpha = 0.6f),
        ),
        border = border,
        contentPadding = PaddingValues(horizontal = 16.dp),
    ) {
        // maxLines = 1 keeps every button one line high, so a label too long for the width is cut
        // off.
        Text(text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** The main action: white with black text. The text is [text] or [label]. */
@Composable
fun WhiteButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = 48.dp,
    enabled: Boolean = true,
    label: String? = null,
) = BaseButton(label ?: text, onClick, modifier, height, enabled, C.paper, C.ink)

/** A quiet action: dark with a grey outline. */
@Composable
fun SecondaryButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = 48.dp,
    enabled: Boolean = true,
    label: String? = null,
) = BaseButton(label ?: text, onClick, modifier, height, enabled, Color(0xFF111111), C.paper, BorderStroke(1.dp, Color(0xFF333333)))

/** A destructive action: red text on a faint red fill. */
@Composable
fun DangerButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = 48.dp,
    enabled: Boolean = true,
    label: String? = null,
) = BaseButton(label ?: text, onClick, modifier, height, enabled, C.red.copy(alpha = 0.12f), C.red, BorderStroke(1.dp, C.red.copy(alpha = 0.4f)))

/** A compact accent action (red with white text). */
@Composable
fun AccentButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = 36.dp,
    enabled: Boolean = true,
    label: String? = null,
) = BaseButton(label ?: text, onClick, modifier, height, enabled, C.red, C.paper)

/** A game-mode tag in the mode's colours. */
@Composable
fun ModePill(mode: String, accent: Color, background: Color, modifier: Modifier = Modifier) {
    // CircleShape on a short, wide box gives fully rounded ends. The outline is the accent at 40%
    // alpha over the caller's background.
    Box(
        modifier
            .clip(CircleShape)
            .background(background)
            .border(1.dp, accent.copy(alpha = 0.4f), CircleShape)
            .padding(horizontal = 10.dp, vertical = 3.dp),
    ) {
        // The mode is upper-cased here, so callers can pass it in any case.
        MonoText(mode.uppercase(), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

/** A centred note for an empty or loading list: a short [tag] above the [text]. */
@Composable
fun EmptyState(text: String, tag: String, modifier: Modifier = Modifier) {
    // fillMaxWidth with centred children keeps the tag and text centred across the full list
    // width.
    Column(
        modifier.fillMaxWidth().padding(vertical = 48.dp, horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MonoText(tag, color = C.dim, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        Text(text, color = C.muted, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}

/** Shown in place of Riot-only content while no Riot account is linked: icon, title, text and a way to Settings. */
@Composable
fun UnlinkedRiotEmptyState(icon: ImageVector, title: String, desc: String, onOpenSettings: () -> Unit) {
    // Arrangement.Center places the block in the middle of whatever height fillMaxSize takes from
    // the parent.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(Color(0xFF0E0E0E))
                .border(1.dp, Color(0xFF262626), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no contentDescription; the title below names the state.
            Icon(icon, contentDescription = null, tint = C.soft, modifier = Modifier.size(32.dp))
        }
        Spacer(Modifier.height(20.dp))
        Text(title, color = C.paper, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(desc, color = Color(0xFF888888), fontSize = 13.sp, lineHeight = 19.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        // The label reads L.lang directly. Since lang is Compose state, it switches language with
        // the rest of L's texts.
        WhiteButton(
            text = if (L.lang == "id") "Buka Pengaturan" else "Open Settings",
            onClick = onOpenSettings,
            modifier = Modifier.width(220.dp),
        )
    }
}
