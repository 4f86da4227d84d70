/*
 * Holds a ramp config's top-level settings. Nullable fields may be missing, and categories and
 * analytics are internal.
 */
package com.melrelix.playwiresdk.config

data class PWRampConfigSettings(
    val publisherId: Int,
    val gamAppId: String,
    val appLovinId: String?,
    val storeUrl: String,
    val geo: Boolean?,
    val timeout: Int?,
    internal val categories: List<String>?,
    internal val analytics: PWAnalyticsSettings?,
    val amazon: PWBidderRampConfig?,
)
