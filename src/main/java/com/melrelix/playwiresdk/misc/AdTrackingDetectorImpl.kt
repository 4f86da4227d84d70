/*
 * Reads the advertising ID info on the injected dispatcher, IO by default, because that call
 * blocks. It reports tracking as enabled when the returned id differs from ZERO_AD_ID.
 */
package com.melrelix.playwiresdk.misc

import android.app.Application
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.logger.Logger
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The default application is read from RallavelSDK.app at construction, so building without an
 * argument throws NullPointerException while that is null.
 */
class AdTrackingDetectorImpl(
    private val application: Application = RallavelSDK.app!!,
    private val logger: Logger = LoggerImpl.shared,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : AdTrackingDetector {

    override suspend fun isTrackingEnabled(): Boolean = withContext(dispatcher) {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(application)
            !info.isLimitAdTrackingEnabled && info.id != ZERO_AD_ID
        } catch (e: Exception) {
            logger.error("adTracking", e.message.toString())
            false
        }
    }

    companion object {
        private const val ZERO_AD_ID = "00000000-0000-0000-0000-000000000000"
    }
}
