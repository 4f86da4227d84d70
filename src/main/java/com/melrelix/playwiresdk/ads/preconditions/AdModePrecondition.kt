/*
 * Requires that the ad unit's mode is the one the ad expects, e.g. a banner view needs a Banner
 * unit.
 */
package com.melrelix.playwiresdk.ads.preconditions

class AdModePrecondition : AdPrecondition<AdModePreconditionParams> {
    override fun check(params: AdModePreconditionParams): AdPreconditionResult =
        if (params.adUnit != null && params.adUnit.mode == params.mode) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                mapOf(
                    "error" to "adUnit mode does not match",
                    "adUnit mode" to params.adUnit?.mode.toString(),
                    "expected mode" to params.mode.toString()
                )
            )
        }
}
