/*
 * Renders the article at a given index as an ArticleRowCard; clicking it writes that article into
 * the shared selectedArticle state.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ArticleItem(
    private val items: List<NewsArticle>,
    private val selectedArticle: MutableState<NewsArticle?>
) {
    @Composable
    fun ItemContent(scope: LazyItemScope, index: Int) {
        val article = items[index]
        // remember keyed on article keeps one click lambda until that row's article changes.
        ArticleRowCard(
            article = article,
            onClick = remember(article) { { selectedArticle.value = article } }
        )
    }
}
