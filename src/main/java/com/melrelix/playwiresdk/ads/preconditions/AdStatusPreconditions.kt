/*
 * Require a given load status: an ad is configured only from None and loaded only once Prepared.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.ads.AdLoadStatus

abstract class AdStatusPrecondition(private val required: AdLoadStatus) : AdPrecondition<AdLoadStatus> {
    override fun check(params: AdLoadStatus): AdPreconditionResult =
        if (params == required) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                mapOf("error" to "ad status is $params, expected $required")
            )
        }
}

class AdStatusNonePrecondition : AdStatusPrecondition(AdLoadStatus.None)

class AdStatusPreparedPrecondition : AdStatusPrecondition(AdLoadStatus.Prepared)
