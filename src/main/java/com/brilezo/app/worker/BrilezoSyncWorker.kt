/*
 * Runs as a WorkManager background job that checks for an app update and then refreshes the stored
 * user, posting notifications only while the app is not in the foreground. The foreground state is
 * read once at the start, so both steps use the same value. The refreshed user is saved before any
 * session or store alert is considered.
 */
package com.brilezo.app.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.brilezo.app.data.AppVersionHelper
import com.brilezo.app.data.SessionManager
import com.brilezo.app.data.BrilezoApi
import com.brilezo.app.util.AppForegroundTracker
import com.brilezo.app.util.NotificationHelper

class BrilezoSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result = try {
        val context = applicationContext
        val inForeground = AppForegroundTracker.isInForeground()

        // 1) Check for app updates
        val currentVersionCode = AppVersionHelper.getVersionCode(context)
        BrilezoApi.checkAppUpdate(currentVersionCode).onSuccess { update ->
            if (update.updateAvailable && !inForeground) {
                NotificationHelper.showUpdateNotification(
                    context = context,
                    title = update.title,
                    changelog = update.changelog,
                    downloadUrl = update.downloadUrl
                )
            }
        }

        // 2) Check Riot session + store
        val sessionManager = SessionManager(context)
        val savedUser = sessionManager.getUser()
        // Skips the refresh when no user is stored or its token is empty, so the job still
        // succeeds without a session.
        if (savedUser != null && savedUser.token.isNotEmpty()) {
            val result = BrilezoApi.getMe(savedUser.token, forceRefresh = true)
            result.onSuccess { freshUser ->
                val favoriteSkins = sessionManager.getFavoriteSkins(freshUser.id)
                // Server favourites win when non-empty; otherwise the locally stored favourites
                // for that id are kept, e.g. an empty server list with two saved skins keeps the
                // two.
                val resolved = freshUser.copy(
                    favoriteSkins = if (freshUser.favoriteSkins.isNotEmpty()) freshUser.favoriteSkins else favoriteSkins
                )
                sessionManager.saveUser(resolved)
                if (resolved.hasRiotLinked && resolved.riotTokenExpired && !inForeground) {
                    // A second check in the session manager decides whether this user id gets a
                    // reminder now.
                    if (sessionManager.shouldNotifyRiotReauth(resolved.id)) {
                        NotificationHelper.showRiotSessionExpiredNotification(
                            context = context,
                            riotName = resolved.riotGameName
                        )
                    }
                }
                // Store alerts need offers, an unexpired Riot token and storefront time left; a
                // remaining value of 0 skips them.
                if (resolved.storefrontOffers.isNotEmpty() && !resolved.riotTokenExpired && resolved.storefrontRemainingSeconds > 0 && !inForeground) {
                    sessionManager.checkFavoriteStoreAlert(resolved.storefrontOffers, context, userId = resolved.id)
                }
            }
        }

        Result.success()
    } catch (_: Exception) {
        // Any exception from either step asks WorkManager to run the job again later instead of
        // reporting failure.
        Result.retry()
    }
}
