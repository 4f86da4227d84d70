/*
 * Stand-in for Amazon Publisher Services (no bid server here): only the members this SDK calls.
 * It answers as a plain bid service would: a request fails until AdRegistration has an app key or
 * when no size is set; otherwise it bids for its first size, on a background thread. A bid turns
 * into Ad Manager custom targeting through DTBAdUtil.
 */
package com.amazon.device.ads

import android.content.Context
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import kotlin.concurrent.thread

enum class MRAIDPolicy { AUTO_DETECT, MOPUB, DFP, CUSTOM, NONE }

enum class DTBAdNetwork { GOOGLE_AD_MANAGER, MAX, OTHER }

class DTBAdNetworkInfo(val adNetwork: DTBAdNetwork)

class AdError internal constructor(val code: Int, val message: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}

open class DTBAdSize(val width: Int, val height: Int, val slotUUID: String) {
    class DTBInterstitialAdSize(slotUUID: String) : DTBAdSize(0, 0, slotUUID)

    override fun toString() = "${width}x$height ($slotUUID)"
}

class DTBAdResponse internal constructor(val adSize: DTBAdSize, val network: DTBAdNetwork, val bidId: String) {
    override fun toString() = "DTBAdResponse(size=$adSize, network=$network, bidId=$bidId)"
}

interface DTBAdCallback {
    fun onFailure(adError: AdError)
    fun onSuccess(dtbAdResponse: DTBAdResponse)
}

object AdRegistration {
    var appKey: String? = null
        private set
    var mraidVersions: List<String> = emptyList()
        private set
    var mraidPolicy = MRAIDPolicy.AUTO_DETECT
        private set
    var isLocationEnabled = false
        private set
    var isTestMode = false
        private set
    var isLoggingEnabled = false
        private set

    @JvmStatic
    fun getInstance(appKey: String, context: Context): AdRegistration {
        this.appKey = appKey
        return this
    }

    @JvmStatic
    fun setMRAIDSupportedVersions(versions: Array<String>) {
        mraidVersions = versions.toList()
    }

    @JvmStatic
    fun setMRAIDPolicy(policy: MRAIDPolicy) {
        mraidPolicy = policy
    }

    @JvmStatic
    fun useGeoLocation(enabled: Boolean) {
        isLocationEnabled = enabled
    }

    @JvmStatic
    fun enableTesting(enabled: Boolean) {
        isTestMode = enabled
    }

    @JvmStatic
    fun enableLogging(enabled: Boolean) {
        isLoggingEnabled = enabled
    }
}

class DTBAdRequest(private val networkInfo: DTBAdNetworkInfo) {
    private var sizes: List<DTBAdSize> = emptyList()

    fun setSizes(vararg adSizes: DTBAdSize) {
        sizes = adSizes.toList()
    }

    fun loadAd(callback: DTBAdCallback) {
        val size = sizes.firstOrNull()
        thread {
            when {
                AdRegistration.appKey.isNullOrEmpty() -> callback.onFailure(AdError(1, "AdRegistration has no app key"))
                size == null -> callback.onFailure(AdError(2, "No ad size"))
                else -> callback.onSuccess(DTBAdResponse(size, networkInfo.adNetwork, "bid-${size.slotUUID}"))
            }
        }
    }
}

object DTBAdUtil {
    /** Targets the Ad Manager request at the bid, by its id and size. */
    @JvmStatic
    fun createAdManagerAdRequestBuilder(response: DTBAdResponse): AdManagerAdRequest.Builder? =
        AdManagerAdRequest.Builder()
            .addCustomTargeting("amzn_b", response.bidId)
            .addCustomTargeting("amzn_sz", "${response.adSize.width}x${response.adSize.height}")
}
