/*
 * Holds the parsed SDK configuration: ad server entries, ad units, analytics, app settings and
 * optional OM settings.
 */
package com.melrelix.playwiresdk

import com.melrelix.playwiresdk.config.PWAnalyticsSettings

data class PWConfig(
    internal val serverConfigs: List<PWAdServerConfig>?,
    val adUnits: List<PWAdUnit>,
    internal val analytics: PWAnalyticsSettings?,
    internal val app: PWAppConfig,
    internal val om: PWOMConfig?
)
