/*
 * Forwards every page-load progress report, from 0 to 100, from the WebView into the shared
 * webViewProgress state that the loader screen reads for its progress bar.
 */
package com.brilezo.app.ui.screens

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState

class SettingsScreenWebChromeClient(
    private val webViewProgress: MutableIntState
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        setWebViewProgress(webViewProgress, newProgress)
    }
}

private fun setWebViewProgress(webViewProgress: MutableIntState, newProgress: Int) {
    webViewProgress.intValue = newProgress
}
