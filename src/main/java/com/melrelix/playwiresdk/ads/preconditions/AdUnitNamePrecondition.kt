/*
 * Requires a non-blank ad unit name.
 */
package com.melrelix.playwiresdk.ads.preconditions

class AdUnitNamePrecondition : AdPrecondition<String> {
    /**
     * Whitespace-only names fail too, because isNotBlank rejects both empty and blank text; "  "
     * yields the Failure.
     */
    override fun check(params: String): AdPreconditionResult =
        if (params.isNotBlank()) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(mapOf("error" to "adUnitName is empty"))
        }
}
