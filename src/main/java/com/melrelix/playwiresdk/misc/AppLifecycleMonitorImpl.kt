/*
 * Emits BACKGROUND each time the app's last started activity stops, counted through the
 * application's activity lifecycle callbacks.
 */
package com.melrelix.playwiresdk.misc

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.melrelix.playwiresdk.RallavelSDK
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The application defaults to RallavelSDK.app when the monitor is built; if that is null, nothing
 * is registered and the flow never emits but stays open until collection ends.
 */
class AppLifecycleMonitorImpl(private val application: Application? = RallavelSDK.app) : AppLifecycleMonitor {
    /**
     * Each collector gets its own callbacks and its own counter starting at zero, so only
     * activities started after collection begins are counted.
     */
    override val state: Flow<AppLifecycleState> = callbackFlow {
        var started = 0
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) { started += 1 }
            override fun onActivityStopped(activity: Activity) {
                // A starts (1), B starts (2), A stops (1), B stops (0) gives one BACKGROUND;
                // moving between activities starts the new one before the old one stops, so
                // nothing is emitted.
                started -= 1
                if (started == 0) trySend(AppLifecycleState.BACKGROUND)
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
        application?.registerActivityLifecycleCallbacks(callbacks)
        // Keeps the flow open until the collector cancels, then unregisters the callbacks.
        awaitClose { application?.unregisterActivityLifecycleCallbacks(callbacks) }
    }
}
