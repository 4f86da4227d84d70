/*
 * Allows a manual refresh only while the ad unit's manual refresh count stays below its configured
 * manual count, otherwise failing with that limit.
 */
package com.melrelix.playwiresdk.ads.preconditions

class AdRefreshCountPrecondition: AdPrecondition<AdRefreshCountPreconditionParams> {
    override fun check(
        params: AdRefreshCountPreconditionParams
    ): AdPreconditionResult {
        // Without a configured manual count the limit is effectively unbounded
        val manualCount = params.adUnit?.refresh?.manualCount ?: Int.MAX_VALUE
        // Strict less-than: with a limit of 3, counts 0 to 2 pass and count 3 fails.
        return if (params.manualRefreshCount < manualCount) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                mapOf(
                    "error" to "ad max refresh count has been reached",
                    "count" to manualCount.toString()
                )
            )
        }
    }
}
