/*
 * Loads one Google Ad Manager request that can come back either as a native ad or as a banner
 * view, and hands whichever arrives to a single callback. load builds an AdLoader whose two result
 * handlers share one GAMAdListener. That listener forwards lifecycle events to the SDK listener
 * and keeps the latest ResponseInfo so onAdLoaded can name the ad source. Native results get a
 * view inflated from the first requested size and filled by PWNativeBannerViewHelper. Both kinds
 * get a paid-event listener that turns AdValue into PWAdRevenue.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.content.Context
import android.view.LayoutInflater
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.R
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.networks.gam.toPWAdError
import com.melrelix.playwiresdk.revenue

internal class PWCombinedNativeBannerLoader : PWCombinedNativeBannerLoaderInterface {

    /**
     * Adapts Google AdListener callbacks to PWAdNetwork.AdListener: closed maps to collapsed,
     * opened maps to expanded, and load errors are converted with toPWAdError.
     */
    class GAMAdListener(
        private val listener: PWAdNetwork.AdListener,
    ) : com.google.android.gms.ads.AdListener() {
        /**
         * Set by the load handlers before the result callback runs; it stays null if onAdLoaded
         * fires before either handler, and then the reported network is null.
         */
        private var responseInfo: ResponseInfo? = null
        override fun onAdClicked() {
            listener.onAdClicked()
        }

        override fun onAdClosed() {
            listener.onAdCollapsed()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            listener.onAdLoadFailed(error.toPWAdError())
        }

        override fun onAdImpression() {
            listener.onAdImpression()
        }

        override fun onAdLoaded() {
            val network = responseInfo?.loadedAdapterResponseInfo?.adSourceName
            // The PWAd carries this listener object as its ad reference, not the loaded native ad
            // or banner view.
            listener.onAdLoaded(
                PWAd(
                    PWAdNetworkType.GAM,
                    this,
                    null,
                    network,
                ),
            )
        }

        override fun onAdOpened() {
            listener.onAdExpanded()
        }

        fun updateResponseInfo(info: ResponseInfo?) {
            responseInfo = info
        }
    }

    /**
     * Used by both paid listeners so banner and native revenue have the same shape; the amount
     * comes from the SDK's revenue extension on AdValue.
     */
    private fun buildRevenue(
        network: String?,
        adValue: AdValue,
    ): PWAdRevenue {
        return PWAdRevenue(
            network = network,
            value = adValue.revenue,
            currency = adValue.currencyCode,
        )
    }

    private fun buildBannerPaidListener(
        adView: AdManagerAdView,
        onRevenuePaid: (PWAdRevenue) -> Unit,
    ): OnPaidEventListener {
        // The ad source is read each time a paid event fires, not when the listener is built; a
        // null responseInfo gives a null network.
        return OnPaidEventListener { adValue ->
            val source = adView.responseInfo?.loadedAdapterResponseInfo?.adSourceName
            onRevenuePaid(buildRevenue(source, adValue))
        }
    }

    private fun buildNativePaidListener(
        nativeAd: NativeAd,
        onRevenuePaid: (PWAdRevenue) -> Unit,
    ): OnPaidEventListener {
        // Same as the banner listener, but the source is read from the NativeAd's own
        // responseInfo.
        return OnPaidEventListener { adValue ->
            val source = nativeAd.responseInfo?.loadedAdapterResponseInfo?.adSourceName
            onRevenuePaid(buildRevenue(source, adValue))
        }
    }

    private fun createAdView(
        context: Context,
        availableAdSize: Array<AdSize>?,
    ): NativeAdView {
        // A null or empty size array gives a bare NativeAdView with no inflated layout.
        val adSize = availableAdSize?.firstOrNull()
        if (adSize == null) return NativeAdView(context)

        // The first requested size picks the native layout; unknown sizes get a plain view.
        val mode = PWNativeBannerMode.forAdSize(PWAdSize(adSize.width, adSize.height))
            ?: return NativeAdView(context)

        // For example, a first size of 320x50 maps to Small and the 320x50 layout, 300x250 maps to
        // Medium, and 728x90 maps to null and a plain view.
        val layoutId = when (mode) {
            PWNativeBannerMode.Small -> R.layout.pw_ad_view_native_banner320x50
            PWNativeBannerMode.Medium -> R.layout.pw_ad_view_native_banner300x250
        }

        // Inflated with no parent, so layout params on the XML root are ignored until the caller
        // attaches the view; the layout's root must be a NativeAdView for the cast to hold.
        return LayoutInflater.from(context)
            .inflate(layoutId, null) as NativeAdView
    }

    override fun load(
        context: Context,
        adUnit: PWAdUnit,
        listener: PWAdNetwork.AdListener,
        request: AdManagerAdRequest,
        onRevenuePaid: (PWAdRevenue) -> Unit,
        callback: (PWCombinedNativeBannerLoaderInterface.Response) -> Unit,
    ) {
        // A null gadSizes becomes an empty array, which is still passed to forAdManagerAdView and
        // makes createAdView fall back to a plain view.
        val availableAdSize = adUnit.gadSizes?.map {
            AdSize(it.width, it.height)
        }?.toTypedArray() ?: emptyArray()

        // Native video starts muted or unmuted according to RallavelSDK.isMuted at the moment load
        // is called.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(RallavelSDK.isMuted)
            .build()

        val nativeAdOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        // One listener instance serves both result kinds, so the handler that runs last sets the
        // ResponseInfo it reports.
        val gamAdListener = GAMAdListener(listener)

        val adLoader = AdLoader.Builder(context, adUnit.gadUnitId)
            .withNativeAdOptions(nativeAdOptions)
            .forNativeAd {
                // Stored before the callback so that a later onAdLoaded can name the ad source.
                gamAdListener.updateResponseInfo(it.responseInfo)
                val nativeAdView = createAdView(
                    context = context,
                    availableAdSize = availableAdSize,
                )
                it.setOnPaidEventListener(buildNativePaidListener(it, onRevenuePaid))
                PWNativeBannerViewHelper.configureView(nativeAdView, it)
                // adSize here is the first requested size, not a measured one, and this is the
                // only path that sets nativeAd.
                callback(
                    PWCombinedNativeBannerLoaderInterface.Response(
                        adView = nativeAdView,
                        responseInfo = it.responseInfo,
                        adSize = availableAdSize.firstOrNull(),
                        nativeAd = it,
                    ),
                )
            }
            .forAdManagerAdView({ adView ->
                gamAdListener.updateResponseInfo(adView.responseInfo)
                adView.setOnPaidEventListener(buildBannerPaidListener(adView, onRevenuePaid))
                // Banner results report the size the view actually loaded with, and a null
                // nativeAd.
                callback(
                    PWCombinedNativeBannerLoaderInterface.Response(
                        adView = adView,
                        responseInfo = adView.responseInfo,
                        adSize = adView.adSize,
                        nativeAd = null,
                    ),
                )
            }, *availableAdSize)
            .withAdListener(gamAdListener)
            .build()

        // Results arrive asynchronously through the handlers above; load itself returns nothing.
        adLoader.loadAd(request)
    }
}
