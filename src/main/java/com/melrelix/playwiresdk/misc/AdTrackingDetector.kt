/*
 * Declares a suspending check that reports whether ad tracking is enabled.
 */
package com.melrelix.playwiresdk.misc

interface AdTrackingDetector {

    /**
     * @return `true` if ad tracking is enabled. `false` otherwise
     */
    suspend fun isTrackingEnabled(): Boolean
}
