/*
 * Allows a manual refresh only once enough seconds have passed since the last one, reporting
 * elapsed and required seconds on failure.
 */
package com.melrelix.playwiresdk.ads.preconditions

class AdRefreshTimePrecondition: AdPrecondition<AdRefreshTimePreconditionParams> {
    override fun check(
        params: AdRefreshTimePreconditionParams
    ): AdPreconditionResult {
        // If the last refresh was at 1000 and 30 seconds are required, a check at 1020 fails and a
        // check at 1030 passes.
        val elapsed = (System.currentTimeMillis() / 1000L).toInt() - params.manualRefreshTimestamp
        val requiredTime = params.adUnit?.refresh?.manualTime ?: 0
        return if (elapsed >= requiredTime) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                mapOf(
                    "error" to "ad manual refresh has been early called",
                    "time elapsed" to elapsed.toString(),
                    "time required" to requiredTime.toString()
                )
            )
        }
    }
}
