package com.brilezo.app.ui

import androidx.compose.ui.graphics.Color

/**
 * The app's palette: a black page with white ink, one grey for secondary text and a few accents.
 * The screens read some colours under two spellings; both answer with the same colour.
 */
object C {
    val paper = Color(0xFFFFFFFF)   // text and light fills on the black page
    val ink = Color(0xFF000000)     // page background, text on light fills
    val muted = Color(0xFF8A8A8A)   // secondary text and idle icons
    val green = Color(0xFF22C55E)   // linked / active / owned
    val gold = Color(0xFFFFB800)    // favourites and the store countdown dot
    val red = Color(0xFFFF4655)     // errors and destructive actions
    val soft = Color(0xFFCFCFCF)    // light grey captions on banners
    val dim = Color(0xFF5A5A5A)     // unselected tab items
    val Orange = Color(0xFFFF9800)  // update prompt

    @get:JvmName("getPaperAlias") val Paper = paper
    @get:JvmName("getInkAlias") val Ink = ink
    @get:JvmName("getMutedAlias") val Muted = muted
    @get:JvmName("getGreenAlias") val Green = green
    @get:JvmName("getGoldAlias") val Gold = gold
}
