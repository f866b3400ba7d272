package com.brilezo.app.util

import android.content.Context
import android.webkit.CookieManager
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.data.UserSession
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Renews the Riot sign-in without the user. The Riot sign-in WebView left its cookies in the
 * CookieManager; with them the authorize URL answers at once with a redirect to
 * http://localhost/redirect#access_token=…, the same URL the WebView hands to linkRiot.
 */
object RiotSilentTokenRefresher {
    private const val RIOT_AUTH_HOST = "https://auth.riotgames.com"

    /** [onResult] runs on the main thread with the fresh session, or null when Riot wants a sign-in. */
    fun refresh(context: Context, token: String, onResult: (UserSession?) -> Unit) {
        val cookies = CookieManager.getInstance().getCookie(RIOT_AUTH_HOST)
        CoroutineScope(Dispatchers.IO).launch {
            val session = if (token.isEmpty() || cookies.isNullOrEmpty()) null else try {
                val connection = URL(BrilezoApi.RIOT_AUTH_URL).openConnection() as HttpsURLConnection
                connection.instanceFollowRedirects = false
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.setRequestProperty("Cookie", cookies)
                val location = connection.getHeaderField("Location")
                connection.disconnect()
                if (location != null && location.startsWith("http://localhost/redirect") && location.contains("access_token=")) {
                    BrilezoApi.linkRiot(token, location).getOrNull()
                } else null
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) { onResult(session) }
        }
    }

    /** Forgets the Riot sign-in cookies, so the next Riot sign-in asks for the account again. */
    fun clearSession(onDone: () -> Unit = {}) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies { onDone() }
        cookieManager.flush()
    }
}
