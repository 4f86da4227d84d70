/*
 * Lists the ad formats an ad unit can have, each tied to the exact "unit" string from the config.
 * A "unit" value matching none of them causes the parser to drop that ad unit.
 */
package com.melrelix.playwiresdk.config

enum class PWRampConfigAdUnitUnit {
    Banner {
        override fun adMode(): String {
            return "banner"
        }
    },
    Interstitial {
        override fun adMode(): String {
            return "interstitial"
        }
    },
    Rewarded {
        override fun adMode(): String {
            return "rewarded_ad"
        }
    },
    AppOpenAd {
        override fun adMode(): String {
            return "app_open"
        }
    },
    Native {
        override fun adMode(): String {
            return "native_ad"
        }
    };

    /**
     * The returned strings differ from the entry names. For example, Rewarded maps to
     * "rewarded_ad" and Native maps to "native_ad".
     */
    internal abstract fun adMode(): String
}
