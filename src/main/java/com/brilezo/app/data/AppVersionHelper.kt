/*
 * Reads the installed package's version code and name from the package manager, with a fresh
 * getPackageInfo lookup on each call.
 */
package com.brilezo.app.data

import android.content.Context
import android.os.Build

/**
 * Version of the installed app as the package manager reports it.
 */
object AppVersionHelper {
    fun getVersionCode(context: Context): Int {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode exists from Android P on, while older releases only offer the deprecated
        // int versionCode.
        @Suppress("DEPRECATION")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else info.versionCode
    }

    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
