/*
 * Declares what an analytics backend must provide: it logs events handed over as a list in one
 * call, and it takes its settings through a separate method.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.config.PWAnalyticsSettings

interface AnalyticsClient {
    /**
     * Logs the given [AnalyticsEvent]s.
     *
     * @param events List of [AnalyticsEvent] to log
     */
    fun log(events: List<AnalyticsEvent>)

    /**
     * Sets the analytics settings.
     *
     * @param settings The [PWAnalyticsSettings] to use
     */
    fun setAnalyticsSettings(settings: PWAnalyticsSettings?)
}
