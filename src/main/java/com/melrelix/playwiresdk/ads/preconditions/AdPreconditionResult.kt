/*
 * Outcome of a precondition check; Failure carries error data for the validator's log.
 */
package com.melrelix.playwiresdk.ads.preconditions

/**
 * Result of the precondition check
 */
sealed class AdPreconditionResult {
    object Satisfied : AdPreconditionResult()
    data class Failure(val errorData: Map<String, String>) : AdPreconditionResult()
}
