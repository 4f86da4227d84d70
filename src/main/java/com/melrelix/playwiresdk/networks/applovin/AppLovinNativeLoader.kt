/*
 * Bridges an AppLovin MAX native ad loader to the SDK's native loader interface by registering
 * itself as the loader's ad and revenue listener. load stores the caller's callbacks and starts a
 * MAX request. The MAX listener methods then forward loaded, failed, paid and clicked events to
 * those stored callbacks. The load, failure and paid callbacks are cleared after their first use,
 * so each fires at most once until load sets it again, and destroy releases the current MAX ad.
 */
package com.melrelix.playwiresdk.networks.applovin

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewLoaderInterface

internal class AppLovinNativeLoader(
    private val maNativeAdLoader: MaxNativeAdLoader
) : MaxNativeAdListener(), PWNativeViewLoaderInterface, MaxAdRevenueListener {
    // region Initializers

    init {
        // This must happen before loadAd, or MAX results would not reach this object.
        maNativeAdLoader.setNativeAdListener(this)
        maNativeAdLoader.setRevenueListener(this)
    }

    // endregion

    // region Private Properties

    private var currentNativeAd: MaxAd? = null

    // endregion

    // region PWNativeViewLoaderInterface

    override var onImpression: (() -> Unit)? = null
    override var onClick: (() -> Unit)? = null
    /**
     * Set by load and cleared after its first use.
     */
    private var loadCallback: ((nativeAd: Any, referenceId: String?) -> Unit)? = null
    private var onFailed: ((error: PWAdError) -> Unit)? = null
    private var onPaid: ((revenue: PWAdRevenue) -> Unit)? = null

    // endregion

    // region PWNativeViewLoaderInterface Implementation

    override fun load(
        context: Context,
        adUnitId: String,
        request: Any?,
        listener: Any?,
        onPaid: ((revenue: PWAdRevenue) -> Unit)?,
        onFailed: ((error: PWAdError) -> Unit)?,
        loadCallback: (nativeAd: Any, referenceId: String?) -> Unit
    ) {
        this.loadCallback = loadCallback
        this.onFailed = onFailed
        this.onPaid = onPaid
        maNativeAdLoader.loadAd()
    }

    override fun destroy() {
        maNativeAdLoader.destroy(currentNativeAd)
        currentNativeAd = null
        loadCallback = null
        onFailed = null
        onPaid = null
    }

    // endregion

    // region MaxAdRevenueListener Implementation

    override fun onAdRevenuePaid(maxAd: MaxAd) {
        // A paid event also counts as an impression, and the revenue is always reported in USD.
        onImpression?.invoke()
        onPaid?.invoke(
            PWAdRevenue(
                network = maxAd.networkName,
                value = maxAd.revenue,
                currency = "USD"
            )
        )
        onPaid = null
    }

    // endregion

    // region MaxNativeAdListener Implementation

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        // Destroys the previously loaded ad before keeping the new one, so only one MAX ad is held
        // at a time.
        currentNativeAd?.let {
            maNativeAdLoader.destroy(it)
        }
        currentNativeAd = ad
        // The ad's network name is passed as the reference id.
        loadCallback?.invoke(ad, ad.networkName)
        loadCallback = null
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        onFailed?.invoke(error.toPWAdError())
        onFailed = null
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        onClick?.invoke()
    }

    // endregion
}
