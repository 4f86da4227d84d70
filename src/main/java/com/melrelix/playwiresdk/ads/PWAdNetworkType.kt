/*
 * Chooses which ad network serves an ad unit.
 */
package com.melrelix.playwiresdk.ads

import com.melrelix.playwiresdk.PWAdUnit

import kotlin.random.Random

enum class PWAdNetworkType(internal val serverName: String) {
    GAM("gam"), APP_LOVIN("appLovin");
    companion object {
        /**
         * With ratio 0.3, about 30% of calls return APP_LOVIN. A null ratio always gives GAM.
         */
        internal fun forAdUnit(adUnit: PWAdUnit) =
            adUnit.appLovinRatio?.let { appLovinRatio ->
                if (Random.nextDouble() < appLovinRatio) APP_LOVIN else null
            } ?: GAM
    }
}
