/*
 * Collects optional load settings. Each with call sets one field and returns the same instance so
 * calls can chain; unset fields stay null, and repeating a call replaces the earlier value.
 */
package com.melrelix.playwiresdk.ads

/**
 *  Optional load parameters, set with the chainable with* functions.
 */
class PWLoadParams {
    internal var deviceOrientation: Int? = null
    internal var width: Int? = null
    internal var targeting: Map<String, String>? = null

    fun withDeviceOrientation(orientation: Int): PWLoadParams {
        deviceOrientation = orientation
        return this
    }
    fun withWidth(width: Int): PWLoadParams {
        this.width = width
        return this
    }
    fun withTargeting(targeting: Map<String, String>): PWLoadParams {
        this.targeting = targeting
        return this
    }
}
