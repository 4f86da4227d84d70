/*
 * Requires that the ad unit was found in the config.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdUnit

class AdUnitPrecondition : AdPrecondition<PWAdUnit?> {
    override fun check(params: PWAdUnit?): AdPreconditionResult =
        if (params != null) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(mapOf("error" to "adUnit not found in config"))
        }
}
