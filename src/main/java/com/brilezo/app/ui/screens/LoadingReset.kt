/*
 * When invoked, sets the shared isLoadingNews flag to false, ending the loading state.
 */
package com.brilezo.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class LoadingReset(
    private val isLoadingNews: MutableState<Boolean>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        isLoadingNews.value = false
    }
}
