/*
 * Maps each ValidationType to a fresh list of precondition checks and a log event name, and
 * create() wraps both in an AdPreconditionValidatorImpl. The validator stops at the first failure,
 * so list order decides which error gets logged. Configure types require the none status and load
 * types require the prepared status. Only the ad view types also check the ad unit name.
 */
package com.melrelix.playwiresdk.ads.preconditions

class AdPreconditionValidatorFactory {
    enum class ValidationType {
        AD_VIEW_CONFIGURE, AD_VIEW_LOAD, FULLSCREEN_CONFIGURE, FULLSCREEN_LOAD;

        /**
         * The getter builds new instances on every access, so no two validators share condition
         * objects.
         */
        val conditions: List<AdPrecondition<*>>
            get() = when (this) {
                AD_VIEW_CONFIGURE -> listOf(
                    GamIdMatchAdPrecondition(),
                    SDKReadyAdPrecondition(),
                    AdStatusNonePrecondition(),
                    AdUnitPrecondition(),
                    AdUnitNamePrecondition(),
                    AdModePrecondition()
                )
                AD_VIEW_LOAD -> listOf(
                    GamIdMatchAdPrecondition(),
                    SDKReadyAdPrecondition(),
                    AdStatusPreparedPrecondition(),
                    AdUnitPrecondition(),
                    AdUnitNamePrecondition(),
                    AdModePrecondition()
                )
                FULLSCREEN_CONFIGURE -> listOf(
                    GamIdMatchAdPrecondition(),
                    SDKReadyAdPrecondition(),
                    AdStatusNonePrecondition(),
                    AdUnitPrecondition(),
                    AdModePrecondition()
                )
                FULLSCREEN_LOAD -> listOf(
                    GamIdMatchAdPrecondition(),
                    SDKReadyAdPrecondition(),
                    AdStatusPreparedPrecondition(),
                    AdUnitPrecondition(),
                    AdModePrecondition()
                )
            }

        val event: String
            get() = when (this) {
                // This name becomes the event under which AdPreconditionValidatorImpl logs a
                // failure.
                AD_VIEW_CONFIGURE, FULLSCREEN_CONFIGURE -> "adInit"
                AD_VIEW_LOAD, FULLSCREEN_LOAD -> "adLoad"
            }
    }

    companion object {
        /**
         * Returns the concrete type, so code in this module can read its internal conditions list.
         */
        fun create(type: ValidationType): AdPreconditionValidatorImpl {
            return AdPreconditionValidatorImpl(type.conditions, type.event)
        }
    }
}
