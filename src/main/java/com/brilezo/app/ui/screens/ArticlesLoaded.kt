/*
 * When invoked, replaces the shared articles state with the parsed list, so readers of that state
 * see it.
 */
package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ArticlesLoaded(
    private val parsed: List<NewsArticle>,
    private val articles: MutableState<List<NewsArticle>>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        articles.value = parsed
    }
}
