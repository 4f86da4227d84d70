/*
 * Carries an optional Activity from the host app to the SDK. `with` stores the activity and
 * returns the same instance, so calls can be chained.
 */
package com.melrelix.playwiresdk.init

import android.app.Activity

/**
 * Rallavel SDK Configuration class. Used by a host application to provide additional
 * information to the Rallavel SDK.
 *
 * The user may use the [with] method to explicitly
 * provide additional configuration for the Rallavel SDK:
 * ````
 * PMAdsConfiguration()
 *   .with(activity)
 * ````
 * @constructor Create a Configuration for the Rallavel SDK
 * @property activity Optional activity supplied by the host application.
 */
class PMAdsConfiguration() {

    /**
     * Stays null until `with` is called, and each later call replaces the stored activity.
     */
    private var activity: Activity? = null
    fun getActivity(): Activity? {
        return activity
    }

    /**
     * Updates the [activity] of the current Configuration
     * @param activity Activity to store in this Configuration
     */
    fun with(activity: Activity): PMAdsConfiguration {
        this.activity = activity
        return this
    }
}
