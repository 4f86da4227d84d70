/*
 * Brings up each available ad network with the given config, then bridges the callback-based
 * RallavelMobileAds start into a suspend call. isRallavelMobileInitialized holds that call's
 * result, and only this class can set it.
 */
package com.melrelix.playwiresdk.init

import android.app.Activity
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.RallavelSDK
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class SDKInitializer {
    var isRallavelMobileInitialized: Boolean = false
        private set

    suspend fun initialize(
        publisherId: String,
        appId: String,
        config: PWConfig,
        activity: Activity
    ) {
        for (adNetwork in RallavelSDK.asPWAdNetworkProviderInterface.getAvailableAdNetworks()) {
            adNetwork.initialize(activity, config)
        }
        // This runs only after every network's initialize call has returned, so the stored result
        // is false whenever RallavelMobileAds reports failure, including on a repeat call.
        isRallavelMobileInitialized = initializeRallavelMobile(publisherId, appId, activity)
    }

    private suspend fun initializeRallavelMobile(
        publisherId: String,
        appId: String,
        activity: Activity
    ): Boolean =
        suspendCancellableCoroutine { continuation ->
            RallavelMobileAds.initialize(
                context = activity,
                publisher = publisherId,
                app = appId
            ) { success ->
                continuation.resume(success)
            }
        }

}
