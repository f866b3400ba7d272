/*
 * Watches the Riot sign-in WebView for the redirect that ends login. On a match, it stops the
 * page, clears the login-screen flag and passes the URL to processRiotLink. checkAndIntercept is
 * reached from both shouldOverrideUrlLoading and onPageStarted. setupWebView turns on JavaScript
 * and storage and installs this client together with the progress client, so it must be called on
 * a WebView before that WebView loads.
 */
package com.brilezo.app.ui.screens

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.UserSession
import kotlinx.coroutines.CoroutineScope

class SettingsScreenWebViewClient(
    private val webView: WebView,
    private val showRiotLoginWebView: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val isLinkingRiot: MutableState<Boolean>,
    private val riotLinkError: MutableState<String?>,
    private val session: UserSession,
    private val sessionManager: SessionManager,
    private val onUserUpdated: (UserSession) -> Unit,
    private val context: Context
) : WebViewClient() {

    // Stops loading and hands the URL over once the Riot login redirects with its tokens
    private fun checkAndIntercept(url: String?): Boolean {
        if (url == null) {
            return false
        }
        // A URL matches on either fixed redirect prefix, on "#access_token=", or on both
        // "access_token=" and "id_token=". For example, "...?access_token=a&id_token=b" matches,
        // while "...?access_token=a" alone does not.
        if (!url.startsWith("http://localhost/redirect") && !url.startsWith("https://playvalorant.com/opt_in")) {
            if (!url.contains("#access_token=") && (!url.contains("access_token=") || !url.contains("id_token="))) {
                return false
            }
        }
        // Stopping first keeps the WebView from rendering the redirect target while the URL is
        // handed off.
        webView.stopLoading()
        setShowRiotLoginWebView(showRiotLoginWebView, false)
        processRiotLink(scope, isLinkingRiot, riotLinkError, session, sessionManager, onUserUpdated, context, showRiotLoginWebView, url)
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning true cancels this navigation in the WebView; a null request or URL yields
        // false, and the load proceeds.
        return checkAndIntercept(request?.url?.toString())
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Also checked here because shouldOverrideUrlLoading is not invoked for every load, such
        // as the initial loadUrl. The result is ignored, since the page has already started.
        checkAndIntercept(url)
    }
}

@SuppressLint("SetJavaScriptEnabled")
@Suppress("DEPRECATION")
internal fun setupWebView(
    webView: WebView,
    scope: CoroutineScope,
    isLinkingRiot: MutableState<Boolean>,
    riotLinkError: MutableState<String?>,
    session: UserSession,
    sessionManager: SessionManager,
    onUserUpdated: (UserSession) -> Unit,
    context: Context,
    showRiotLoginWebView: MutableState<Boolean>,
    webViewProgress: MutableIntState
) {
    webView.apply {
        setBackgroundColor(AndroidColor.TRANSPARENT)

        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            // No client here creates windows, so a popup or new-window link of the sign-in page
            // opens in this same WebView, where the redirect is intercepted.
            setSupportMultipleWindows(false)
            userAgentString = android.webkit.WebSettings.getDefaultUserAgent(context)
        }

        // The WebView is passed into its own client so checkAndIntercept can stop it without
        // relying on the view argument of the callbacks.
        webViewClient = SettingsScreenWebViewClient(webView, showRiotLoginWebView, scope, isLinkingRiot, riotLinkError, session, sessionManager, onUserUpdated, context)
        webChromeClient = SettingsScreenWebChromeClient(webViewProgress)
    }
}

private fun setShowRiotLoginWebView(showRiotLoginWebView: MutableState<Boolean>, value: Boolean) {
    showRiotLoginWebView.value = value
}
