package com.brilezo.app.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Knows whether one of the app's activities is started (visible), so background work can keep
 * quiet while the user is looking at the app. MainActivity registers it in onCreate.
 */
object AppForegroundTracker : Application.ActivityLifecycleCallbacks {
    private var application: Application? = null

    @Volatile
    private var startedActivities = 0

    fun register(app: Application) {
        if (application === app) return
        application?.unregisterActivityLifecycleCallbacks(this)
        application = app
        startedActivities = 0
        app.registerActivityLifecycleCallbacks(this)
    }

    fun isInForeground(): Boolean = startedActivities > 0

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0) startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
