/*
 * Lists the ad formats, each carrying a fixed lowercase string label.
 */
package com.melrelix.playwiresdk

enum class PWAdMode(val string: String) {
    Banner("banner"),
    Interstitial("interstitial"),
    Rewarded("rewarded_ad"),
    AppOpenAd("app_open"),
    Native("native_ad")
}
