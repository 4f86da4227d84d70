/*
 * Produces AnalyticsRequestKey values through a single newRequestKey method.
 */
package com.melrelix.playwiresdk.analytics

interface AnalyticsRequestKeyProvider {
    fun newRequestKey(): AnalyticsRequestKey
}
