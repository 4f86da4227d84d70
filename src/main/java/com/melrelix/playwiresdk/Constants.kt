/*
 * Holds compile-time constants shared across the SDK: the version string, the config and analytics
 * hosts, the path parts used to locate config files, the keys for settings and test mode, and the
 * name of an ad-network request-builder parameter.
 */
package com.melrelix.playwiresdk

/** Constants used by the SDK. */
object Constants {
    const val Version = "13.1.0"
    const val RampServerConfigAmazonName = "Amazon"
    const val AppOpenAdExpirationTimeInHours = 4L
    
    /** Init library constants */
    const val InitGADApplicationIdentifierKey = "com.google.android.gms.ads.APPLICATION_ID"
    const val InitRampProductionHost = "https://config.adsdk.example"
    const val PMInitRampStagingHost = "https://configs-dev.adsdk.example"
    const val PWInitRampStagingHost = "https://config.stg.adsdk.example"
    const val RampAnalyticsHost = "https://analytics.adsdk.example/collect"
    const val InitRampAppsPath = "apps"
    const val InitFileExtension = "json"
    const val InitPlatform = "android"
    const val InitRampConfig = "mobile_config.json"
    const val InitRampEnvironmentKey = "InitRampEnvironment"
    const val InitConfigVersionDefault = "config"

    const val TestModeKey = "app_test_ad"
    const val AdNetworkParamGAMAdRequestBuilder = "GAMAdRequestBuilder"
}
