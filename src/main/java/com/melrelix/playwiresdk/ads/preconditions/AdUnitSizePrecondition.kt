/*
 * Requires an ad unit with at least one size: a null unit fails, and so do null or empty sizes.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdUnit

class AdUnitSizePrecondition: AdPrecondition<PWAdUnit?> {
    override fun check(
        adUnit: PWAdUnit?
    ): AdPreconditionResult {
        // A null unit and an absent or empty size list give different error messages.
        return if (adUnit == null) {
            AdPreconditionResult.Failure(
                mapOf(
                    "error" to "missing params"
                )
            )
        } else if (!adUnit.gadSizes.isNullOrEmpty()) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                mapOf(
                    "error" to "adUnit not contains sizes"
                )
            )
        }
    }
}
