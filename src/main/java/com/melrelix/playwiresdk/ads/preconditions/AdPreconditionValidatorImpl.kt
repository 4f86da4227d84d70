/*
 * Runs each condition in list order and lets resolve turn the shared params into the input that
 * condition's type expects. The first failure is logged under the event, with the caller's log
 * context merged in, and is then returned.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.logger.Logger
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error

/**
 * Implementation of [AdPreconditionValidator].
 */
class AdPreconditionValidatorImpl(
    internal val conditions: List<AdPrecondition<*>>,
    private val event: String,
    private val logger: Logger = LoggerImpl.shared
) : AdPreconditionValidator {

    override fun validate(
        params: AdPreconditionValidatorParams?,
        logContext: Map<String, Any>?
    ): AdPreconditionResult {
        conditions.forEach { condition ->
            val result = resolve(condition, params)
            if (result is AdPreconditionResult.Failure) {
                // With map addition, errorData wins on duplicate keys. A logContext entry "error"
                // to "x" and an errorData entry "error" to "y" log "y".
                logger.error(event, data = (logContext ?: emptyMap()) + result.errorData)
                // This returns from validate, not from the lambda, so no later condition is
                // checked.
                return result
            }
        }
        // Also reached when the condition list is empty.
        return AdPreconditionResult.Satisfied
    }

    /**
     * The cast to P is not checked here because P is erased. A mapping that does not match a
     * condition's input type only fails inside that condition's check.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <P> resolve(condition: AdPrecondition<P>, params: AdPreconditionValidatorParams?): AdPreconditionResult {
        // Without params every condition is checked with Unit
        if (params == null) return condition.check(Unit as P)
        // The empty block for the SDK-ready and GAM-id checks evaluates to Unit, as does the
        // fallback. A null adUnitName or adUnit gives null data, while AdModePrecondition and the
        // refresh checks always get a wrapper object.
        val data: Any? = when(condition){
            /* Params that one single precondition instance uses */
            // Simple single parameter
            is AdUnitNamePrecondition -> params.adUnitName
            // Single parameter from one that is provided to the class constructor
            is SDKReadyAdPrecondition, is GamIdMatchAdPrecondition -> {}
            /* Params that share the same precondition instance */
            // Shared by one
            is AdUnitSizePrecondition, is AdUnitManualRefreshPrecondition, is AdUnitPrecondition -> params.adUnit
            is AdModePrecondition -> AdModePreconditionParams(adUnit = params.adUnit, mode = params.mode)
            is AdRefreshTimePrecondition -> AdRefreshTimePreconditionParams(
                adUnit = params.adUnit, manualRefreshTimestamp = params.manualRefreshTimestamp)
            is AdRefreshCountPrecondition -> AdRefreshCountPreconditionParams(
                adUnit = params.adUnit, manualRefreshCount = params.manualRefreshCount
            )
            /* Params that are shared by multiple preconditions */
            // Multiple preconditions receive the same param
            is AdStatusNonePrecondition, is AdStatusPreparedPrecondition -> params.loadStatus
            // Fallback
            else -> Unit
        }
        // For example, AdUnitNamePrecondition with a null adUnitName returns Failure with "error"
        // set to "No data mapping for AdUnitNamePrecondition", without calling check.
        return if (data != null) condition.check(data as P) else AdPreconditionResult.Failure(mapOf("error" to "No data mapping for ${condition::class.simpleName}"))
    }
}
