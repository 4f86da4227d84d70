/*
 * Declares a suspending flush operation driven by the given analytics settings.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.config.PWAnalyticsSettings

interface AnalyticsEventUploader {
    suspend fun flush(settings: PWAnalyticsSettings?)
}
