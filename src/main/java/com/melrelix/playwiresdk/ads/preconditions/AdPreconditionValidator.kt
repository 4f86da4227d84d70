package com.melrelix.playwiresdk.ads.preconditions

/**
 * Validates ad preconditions by checking a stored list of conditions.
 * A new validator instance can be created via [AdPreconditionValidatorFactory].
 */
interface AdPreconditionValidator {
    /**
     * Check every precondition in the stored list.
     * If [params] is null, every condition is checked with [Unit].
     * A condition whose required data is missing in [params] results in a [AdPreconditionResult.Failure].
     * On the first [AdPreconditionResult.Failure], the error is logged and the failure is returned.
     * If all pass, [AdPreconditionResult.Satisfied] is returned.
     *
     * @param params Data needed by the preconditions.
     * @param logContext Additional data to include in error logs
     * @return [AdPreconditionResult.Satisfied] or [AdPreconditionResult.Failure]
     */
    fun validate(
        params: AdPreconditionValidatorParams? = null,
        logContext: Map<String, Any>? = null
    ): AdPreconditionResult
}
