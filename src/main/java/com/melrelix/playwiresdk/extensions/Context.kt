/*
 * Context extension properties for the screen orientation, the analytics queue file location and
 * the app's version name.
 */
package com.melrelix.playwiresdk.extensions

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

import java.io.File

val Context.orientation: Int get() = resources.configuration.orientation

internal fun getScreenOrientationString(screenOrientation: Int): String = when (screenOrientation) {
    Configuration.ORIENTATION_PORTRAIT -> "portrait"
    Configuration.ORIENTATION_LANDSCAPE -> "landscape"
    else -> "unknown"
}

internal val Context.defaultAnalyticsQueueFile: File get() = filesDir.resolve("com.rallavel.analytics.queue").resolve("pending_events.json")

/**
 * Uses the PackageInfoFlags overload on API 33 and later; a missing package or a null versionName
 * both fall back to "unknown".
 */
internal val Context.versionName: String
    get() = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            packageManager.getPackageInfo(packageName, 0)
        }.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    } ?: "unknown"
