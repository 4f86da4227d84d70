/*
 * Runs Amazon header-bidding requests for each ad content held by the bidder, and passes every
 * result to the ad's mediation network. load chooses the banner or interstitial path from the ad
 * unit mode. Each path builds one DTBAdRequest per ad, sizes it from config, and suspends until
 * the DTBAdCallback resumes it with true or false. On success, AppLovin ads get the response as a
 * local extra parameter and GAM ads get a bid through config.setBid. On failure, only AppLovin ads
 * record the error. adContents is cleared after every load, even when a request throws.
 */
package com.melrelix.playwiresdk.headerbidding.amazon

import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.headerbidding.PWAdBid
import com.melrelix.playwiresdk.headerbidding.PWAdBidder
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.logger.info
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class PWAmazonAdBidder: PWAdBidder() {
    /**
     * Keys under which handleSuccess and handleFailure attach the Amazon result to AppLovin ad
     * objects.
     */
    private val APPLOVIN_AMAZON_AD_ERROR = "amazon_ad_error"
    private val APPLOVIN_AMAZON_AD_RESPONSE = "amazon_ad_response"
    override val type = PWAdServerType.Amazon

    private suspend fun loadInterstitial() {
        // The requests are started on the IO dispatcher and awaited afterwards
        withContext(Dispatchers.IO) {
            // withContext returns this list of Deferred, so the awaitAll below collects one
            // Boolean per ad.
            getAdContents().map { ad ->
                val loader = createLoader(ad.adNetworkType)
                // Interstitial requests get a single interstitial size tied to the configured ad
                // unit id.
                val adSize = DTBAdSize.DTBInterstitialAdSize(config.adUnitConfig.adUnitId)
                loader.setSizes(adSize)
                async {
                    // The coroutine stays suspended until the callback built by createCallback
                    // resumes it, or until it is cancelled.
                    suspendCancellableCoroutine { cont ->
                        loader.loadAd(createCallback(cont, ad, System.currentTimeMillis()))
                    }
                }
            }
        }.awaitAll()
    }

    private suspend fun loadBanner() {
        withContext(Dispatchers.IO) {
            getAdContents().map { ad ->
                val loader = createLoader(ad.adNetworkType)

                // When adSizes is null, no sizes are set on the loader. For example, sizes 320x50
                // and 300x250 become two DTBAdSize entries that share the same unit id.
                config.adUnitConfig.adSizes?.let {
                    val id = config.adUnitConfig.adUnitId
                    val sizes = it.map { size ->
                        DTBAdSize(size.width, size.height, id)
                    }.toTypedArray()
                    loader.setSizes(*sizes)
                }

                async {
                    suspendCancellableCoroutine { cont ->
                        loader.loadAd(createCallback(cont, ad, System.currentTimeMillis()))
                    }
                }
            }.awaitAll()
        }
    }

    /**
     * The callback records the outcome on the ad, logs the elapsed time, and only then resumes the
     * continuation, so awaitAll returns after each ad has been updated.
     */
    fun createCallback(cont: Continuation<Boolean>, adContent: PWAd, requestTimestamp: Long): DTBAdCallback {
        return object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                handleFailure(adContent, adError)
                logFailure(adError, requestTimestamp)

                cont.resume(false)
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                handleSuccess(adContent, dtbAdResponse)
                logSuccess(dtbAdResponse, requestTimestamp)

                cont.resume(true)
            }
        }
    }

    private fun createLoader(type: PWAdNetworkType): DTBAdRequest {
        // This when is used as an expression with no else, so it covers every PWAdNetworkType
        // value.
        val network = when (type) {
            PWAdNetworkType.APP_LOVIN -> DTBAdNetwork.MAX
            PWAdNetworkType.GAM -> DTBAdNetwork.GOOGLE_AD_MANAGER
        }
        return DTBAdRequest(DTBAdNetworkInfo(network))
    }

    fun handleFailure(adContent: PWAd, adError: AdError) {
        when (adContent.adNetworkType) {
            PWAdNetworkType.APP_LOVIN -> {
                // Ad objects that are neither MaxAdView nor MaxInterstitialAd are left untouched.
                when (val adObject = adContent.adObject) {
                    is MaxAdView -> adObject.setLocalExtraParameter(APPLOVIN_AMAZON_AD_ERROR, adError)
                    is MaxInterstitialAd -> adObject.setLocalExtraParameter(APPLOVIN_AMAZON_AD_ERROR, adError)
                }
            }

            // GAM failures record nothing on the ad or the config.
            PWAdNetworkType.GAM -> {}
        }
    }

    fun handleSuccess(adContent: PWAd, dtbAdResponse: DTBAdResponse) {
        when (adContent.adNetworkType) {
            PWAdNetworkType.APP_LOVIN -> {
                when (val adObject = adContent.adObject) {
                    is MaxAdView -> adObject.setLocalExtraParameter(APPLOVIN_AMAZON_AD_RESPONSE, dtbAdResponse)
                    is MaxInterstitialAd -> adObject.setLocalExtraParameter(APPLOVIN_AMAZON_AD_RESPONSE, dtbAdResponse)
                }
            }

            PWAdNetworkType.GAM -> {
                // If no builder can be made from the response, no bid is set.
                val builder = DTBAdUtil.createAdManagerAdRequestBuilder(dtbAdResponse)
                if (builder != null) {
                    config.bid = PWAdBid(builder)
                }
            }
        }
    }

    fun logFailure(adError: AdError, requestTimestamp: Long) {
        val end = System.currentTimeMillis()
        // A null logContext becomes an empty map. Keys from the right-hand map replace equal keys
        // from logContext. Duration example: a request at 1000 ms that fails at 1250 ms logs 250.
        LoggerImpl.shared.error("amazonRequestFail", data = (logContext ?: mapOf()) + mapOf(
            "error" to adError.message,
            "timestamp" to end,
            "duration" to (end - requestTimestamp),
        ))
    }

    fun logSuccess(dtbAdResponse: DTBAdResponse, requestTimestamp: Long) {
        val end = System.currentTimeMillis()
        // Uses the same merging and duration rules as logFailure.
        LoggerImpl.shared.info("amazonRequestSuccess", data = (logContext ?: mapOf()) + mapOf(
            "response" to dtbAdResponse,
            "timestamp" to end,
            "duration" to (end - requestTimestamp),
        ))
    }

    override suspend fun load(context: Context) {
        try {
            // Modes other than Banner and Interstitial send no request, but adContents is still
            // cleared.
            when (config.adUnit.mode) {
                PWAdMode.Banner -> { loadBanner() }
                PWAdMode.Interstitial -> { loadInterstitial() }
                else -> {}
            }
        } finally {
            // Runs on success, on a thrown error and on cancellation, so later loads start from an
            // empty list.
            clearAdContents()
        }
    }

    companion object {
        fun register() {
            // The factory builds a new bidder each time it is invoked.
            RallavelSDK.setBidderClassForServerType(PWAdServerType.Amazon) {
                PWAmazonAdBidder()
            }
        }

        fun configureNetwork(context: Context, serverConfig: PWAdServerConfig) {
            // Without an account id, every setting below is skipped, including the MRAID and test
            // flags.
            val accountId = serverConfig.account ?: return
            AdRegistration.getInstance(accountId, context.applicationContext)

            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            // serverConfig.useGeo is nullable, and both null and false count as false.
            AdRegistration.useGeoLocation(serverConfig.useGeo == true)
            AdRegistration.enableTesting(serverConfig.isTest == true)
            AdRegistration.enableLogging(serverConfig.isTest == true)
        }
    }
}
