/*
 * Draws one hero article as a HeroArticleCard; clicking it stores that article in the shared
 * selectedArticle state.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class HeroItem(
    private val hero: NewsArticle,
    private val selectedArticle: MutableState<NewsArticle?>
) {
    @Composable
    fun Content(scope: LazyItemScope) {
        // remember keyed on hero reuses one click lambda until hero changes.
        HeroArticleCard(
            article = hero,
            onClick = remember(hero) { { selectedArticle.value = hero } }
        )
    }
}
