/*
 * Checks that the Google Mobile Ads application ID in the app manifest equals the GAM app ID from
 * the SDK config, and puts both in the failure message.
 */
package com.melrelix.playwiresdk.ads.preconditions

import android.content.Context
import android.content.pm.PackageManager
import com.melrelix.playwiresdk.Constants
import com.melrelix.playwiresdk.PWConfig
import com.melrelix.playwiresdk.RallavelSDK

/**
 * The defaults read the SDK's app context and config when the object is constructed, not on each
 * check.
 */
class GamIdMatchAdPrecondition(
    private val context: Context? = RallavelSDK.app,
    private val config: PWConfig? = RallavelSDK.config,
) : AdPrecondition<Unit> {
    override fun check(
        params: Unit
    ): AdPreconditionResult {
        val adsAppId: String = context?.packageManager?.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )?.metaData?.getString(Constants.InitGADApplicationIdentifierKey) ?: ""
        val configAppId = config?.app?.gamAppId ?: ""
        // An empty config ID always fails, even when the manifest also lacks an ID.
        return if (configAppId.isNotEmpty() && adsAppId == configAppId) {
            AdPreconditionResult.Satisfied
        } else {
            AdPreconditionResult.Failure(
                mapOf(
                    "error" to "GAD APPLICATION_ID in AndroidManifest ($adsAppId) does not match RAMP ($configAppId)"
                )
            )
        }
    }
}
