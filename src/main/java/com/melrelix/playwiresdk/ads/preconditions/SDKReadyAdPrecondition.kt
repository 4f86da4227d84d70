/*
 * Allows ads only when the SDK's initialization state is READY; every other state fails with a
 * single not-ready message.
 */
package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.init.InitializationState
import com.melrelix.playwiresdk.init.InitializationStateProviderInterface

/**
 * The state is read from the provider on each check, and the provider defaults to the SDK itself
 * seen through the provider interface.
 */
class SDKReadyAdPrecondition(
    private val initStateProvider: InitializationStateProviderInterface = RallavelSDK.asInitializationStateProviderInterface
) : AdPrecondition<Unit> {
    override fun check(
        params: Unit
    ): AdPreconditionResult {
        return if (initStateProvider.getInitializationState() == InitializationState.READY) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                mapOf(
                    "error" to "SDK is not initialized or ready"
                )
            )
        }
    }
}
