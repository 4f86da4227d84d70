/*
 * One check an ad must pass before it is configured or loaded. P is the input that
 * AdPreconditionValidatorImpl resolves for the check from the validator params.
 */
package com.melrelix.playwiresdk.ads.preconditions

interface AdPrecondition<P> {
    fun check(params: P): AdPreconditionResult
}
