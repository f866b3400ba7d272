package com.brilezo.app.ui.screens

import androidx.compose.ui.graphics.Color

// ─── Data ─────────────────────────────────────────────────────────────────────

data class NewsArticle(
    val id: String,
    val title: String,
    val category: String,
    val categoryColor: Color,
    val date: String,
    val timeAgo: String,
    val banner: String,
    val excerpt: String,
    val content: String,
    val author: String,
    val url: String = "https://playvalorant.com/en-us/news/"
)
