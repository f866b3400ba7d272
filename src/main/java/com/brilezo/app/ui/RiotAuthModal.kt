/*
 * Runs Riot sign-in inside a WebView and turns its localhost redirect into a callback.
 * RiotRedirectClient watches navigations and page starts for the redirect URL, stops loading and
 * reports the URL once. RiotSignInDialog hosts that WebView full-screen. RiotAuthModal chains the
 * two with BrilezoApi.linkRiot, switching between the sign-in page, a progress panel and an error
 * panel by two state values, linking and error.
 */
package com.brilezo.app.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.data.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Watches the Riot sign-in pages and hands over the redirect URL
 * (http://localhost/redirect#access_token=…) once Riot issues the tokens; that page is never loaded.
 */
class RiotRedirectClient(private val onRedirect: (String) -> Unit) : WebViewClient() {
    /**
     * Once set, it stays set for this client's life, so a second redirect is stopped but never
     * reported.
     */
    private var handled = false

    private fun intercept(view: WebView?, url: String?): Boolean {
        // Only the localhost redirect is caught, by prefix; every other URL returns false and the
        // WebView loads it as usual.
        if (url == null || !url.startsWith("http://localhost/redirect")) return false
        // Stopping here keeps the WebView from trying to open the localhost page itself.
        view?.stopLoading()
        // The redirect can reach both shouldOverrideUrlLoading and onPageStarted: handed over once.
        if (!handled) {
            handled = true
            onRedirect(url)
        }
        // Returns true even on a repeat, so the WebView never navigates to the redirect.
        return true
    }

    /**
     * Newer WebViews call this overload with a request object; its URL is turned into a string for
     * intercept.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        intercept(view, request?.url?.toString())

    /**
     * Older WebViews call the string overload instead, so both overloads route to intercept.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = intercept(view, url)

    /**
     * Not every navigation passes through shouldOverrideUrlLoading, so the redirect is also
     * checked as a page starts. The return value is ignored here.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        intercept(view, url)
    }
}

/** Riot's sign-in page (BrilezoApi.RIOT_AUTH_URL) in a full-screen dialog; [onRedirect] gets the redirect URL. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun RiotSignInDialog(title: String, onDismiss: () -> Unit, onRedirect: (String) -> Unit) {
    // usePlatformDefaultWidth = false lets the dialog take the full screen width instead of the
    // platform's narrower dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(C.ink).statusBarsPadding()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = L.authClose, tint = C.paper) }
                Text(title, color = C.paper, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
            // factory runs when the view is first created, so the page loads once and
            // recompositions do not reload it. The client keeps the onRedirect it was built with.
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // JavaScript and DOM storage are turned on before loadUrl, so the first
                        // page load already has them.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = RiotRedirectClient(onRedirect)
                        loadUrl(BrilezoApi.RIOT_AUTH_URL)
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Signs in to Riot again for the account of [token] (its Riot session expired) and links the fresh
 * sign-in through BrilezoApi.linkRiot; [onSuccess] gets the renewed session.
 */
@Composable
fun RiotAuthModal(token: String, onDismiss: () -> Unit, onSuccess: (UserSession) -> Unit) {
    // onSuccess toasts and writes state: the link call resumes on the main thread.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // linking and error decide what shows: the sign-in page when neither is set, the spinner while
    // linking, and otherwise the error with Retry and Close.
    var linking by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }

    if (!linking && error.isEmpty()) {
        // Setting linking on redirect drops this branch at the next composition. The sign-in
        // dialog and its WebView therefore leave the screen while the link call runs.
        RiotSignInDialog(L.riotReauthTitle, onDismiss) { url ->
            linking = true
            // The coroutine belongs to this composable's scope. If the modal leaves composition,
            // the call is cancelled and neither callback runs.
            scope.launch {
                // linkRiot gives a Result. On success, linking is cleared before onSuccess. On
                // failure, the exception's message, or a fixed fallback, becomes the error.
                BrilezoApi.linkRiot(token, url)
                    .onSuccess { linking = false; onSuccess(it) }
                    .onFailure { linking = false; error = it.message ?: "Gagal memperbarui sesi Riot Games." }
            }
        }
        // Returning here keeps the panel below out of composition while the sign-in page shows.
        return
    }
    // Back and outside taps close the panel only when no link call is running.
    Dialog(onDismissRequest = { if (!linking) onDismiss() }) {
        Panel(padding = 20.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                if (linking) {
                    CircularProgressIndicator(color = C.paper)
                    Text(L.riotLinking, color = C.paper, fontSize = 14.sp)
                } else {
                    Text(error, color = C.red, fontSize = 14.sp)
                    // Clearing the error shows the sign-in page again.
                    WhiteButton(L.riotRetryBtn, { error = "" }, Modifier.fillMaxWidth())
                    SecondaryButton(L.authClose, onDismiss, Modifier.fillMaxWidth())
                }
            }
        }
    }
}
