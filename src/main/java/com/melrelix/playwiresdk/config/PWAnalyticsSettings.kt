/*
 * Holds analytics settings: an enabled flag, an optional collection URL and an optional sampling
 * rate.
 */
package com.melrelix.playwiresdk.config

/**
 * Analytics configuration with presets
 */
data class PWAnalyticsSettings(
    val enabled: Boolean,
    val url: String?,
    val samplingRate: Double?
) {
    companion object {
        /**
         * Preset that turns analytics on with the default URL and sampling rate.
         */
        val auto = PWAnalyticsSettings(
            enabled = true,
            url = DEFAULT_URL,
            samplingRate = DEFAULT_SAMPLING_RATE
        )

        const val DEFAULT_URL = "https://analytics.example/collect"
        const val DEFAULT_SAMPLING_RATE = 0.05
    }
}
