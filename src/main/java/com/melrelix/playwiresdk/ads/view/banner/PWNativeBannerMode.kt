/*
 * Maps an exact ad size to a native layout mode: 320x50 is Small, 300x250 is Medium, and any other
 * size gives null.
 */
package com.melrelix.playwiresdk.ads.view.banner

import com.melrelix.playwiresdk.PWAdSize

internal enum class PWNativeBannerMode {
    Small,
    Medium;

    companion object {
        private val smallAdSize = PWAdSize(320, 50)
        private val mediumAdSize = PWAdSize(300, 250)

        fun forAdSize(adSize: PWAdSize): PWNativeBannerMode? {
            return when (adSize) {
                smallAdSize -> Small
                mediumAdSize -> Medium
                else -> null
            }
        }
    }
}
