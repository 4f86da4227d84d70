/*
 * Passes only when the ad unit has a manual refresh time set; its value is never inspected, and a
 * missing unit or refresh block fails.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdUnit

class AdUnitManualRefreshPrecondition: AdPrecondition<PWAdUnit?> {
    override fun check(
        adUnit: PWAdUnit?
    ): AdPreconditionResult {
        return adUnit?.refresh?.manualTime?.let { AdPreconditionResult.Satisfied } ?: AdPreconditionResult.Failure(
            mapOf(
                "error" to "ad refresh is set to 'auto' and can not be manually refreshed"
            )
        )
    }
}
