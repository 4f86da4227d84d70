/*
 * Tracks the currently resumed activity through lifecycle callbacks and lets callers await the
 * next resume. Nothing updates until register has been called with the Application.
 * onActivityResumed stores the activity and completes every waiting deferred, and onActivityPaused
 * clears the stored activity.
 */
package com.melrelix.playwiresdk.misc

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.lang.ref.WeakReference

/**
 * Pure Tracker for maintaining activity references in the Activity Lifecycle callbacks.
 */
object CurrentActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * The activity is held weakly so the tracker does not keep it in memory, and activity returns
     * null once it has been collected.
     */
    private var current: WeakReference<Activity>? = null
    private val pendingResumeListeners = mutableListOf<CompletableDeferred<Activity>>()
    private var isRegistered = false

    val activity: Activity?
        get() = current?.get()

    internal val pendingResumeListenerCount: Int
        get() = pendingResumeListeners.size

    fun nextResumedActivity(): Deferred<Activity> =
        CompletableDeferred<Activity>().also { deferred ->
            pendingResumeListeners.add(deferred)

            // Removal on completion also runs when the caller cancels, so abandoned waits do not
            // pile up.
            deferred.invokeOnCompletion {
                pendingResumeListeners.remove(deferred)
            }
        }

    fun register(application: Application) {
        // This guard stops repeated calls from registering the callbacks twice; reset leaves the
        // flag untouched.
        if (isRegistered) return
        application.registerActivityLifecycleCallbacks(this)
        isRegistered = true
    }

    internal fun reset() {
        current = null
        pendingResumeListeners.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)

        // The list is copied and cleared before completing, because each completion runs the
        // removal handler on this same list. Without that, the list would change while it is being
        // iterated.
        pendingResumeListeners
            .toList()
            .also { pendingResumeListeners.clear() }
            .forEach { listener ->
                listener.complete(activity)
            }
    }

    override fun onActivityPaused(activity: Activity) {
        // Only clears when the paused activity is the stored one, so a late pause of an older
        // activity cannot wipe a newer reference.
        if (current?.get() === activity) current = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
