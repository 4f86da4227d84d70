/*
 * Builds one full-screen ad object per network in allAdNetworks that offers one, keyed by network
 * type, and hands the matching object to a network when it is asked to load. Each network gets a
 * listener that completes the given deferred with a success or failure result and passes show,
 * reward, impression, revenue, click, expand and collapse events straight to the loader's
 * listener. After a successful result, finalizeAdLoad gives the winning network the loader's
 * listener. showAd then looks up the network by the ad's type and displays the ad through it.
 */
package com.melrelix.playwiresdk.loader

import android.app.Activity
import android.content.Context

import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.PWAdErrorCode
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWAdRevenue

import kotlinx.coroutines.CompletableDeferred

/**
 * Loader for full screen ads.
 * It loads ads content from all supporting ad networks and then shows
 * ad content via the selected ad network.
 */
class PWFullScreenAdLoader(adUnit: PWAdUnit, adNetworkProvider: PWAdNetworkProviderInterface) : PWAdLoader(adUnit, adNetworkProvider) {

    /**
     * Networks returning null are dropped. If two ads report the same type, toMap keeps the later
     * one.
     */
    val adContents: Map<PWAdNetworkType, PWAd> = allAdNetworks.mapNotNull { adNetwork ->
        adNetwork.createFullScreenAd(adUnit)
    }.map { ad -> ad.adNetworkType to ad }.toMap()

    override fun createAdNetworkListener(type: PWAdNetworkType, deferred: CompletableDeferred<PWAdResult>): PWAdNetwork.FullScreenAdListener {
        return object : PWAdNetwork.FullScreenAdListener {
            /**
             * The getter re-reads listener on every event, so a listener set after creation is
             * used. If it is not a FullScreenAdListener, the cast gives null: full-screen events
             * are dropped while the generic events below still reach it.
             */
            private val fullScreenAdListener: PWAdNetwork.FullScreenAdListener?
                get() = listener as? PWAdNetwork.FullScreenAdListener

            override fun onFullScreenAdDismissed() {
                fullScreenAdListener?.onFullScreenAdDismissed()
            }

            override fun onFullScreenAdShowFailed(error: PWAdError) {
                fullScreenAdListener?.onFullScreenAdShowFailed(error)
            }

            override fun onFullScreenAdShowed() {
                fullScreenAdListener?.onFullScreenAdShowed()
            }

            override fun onFullScreenAdRewarded(type: String, amount: Int) {
                fullScreenAdListener?.onFullScreenAdRewarded(type, amount)
            }

            // `AdListener` interface implementation

            override fun onAdLoaded(ad: PWAd) {
                // A CompletableDeferred takes only its first completion, so a later load or
                // failure callback on the same deferred has no effect.
                deferred.complete(PWAdResult.Success(ad))
            }

            override fun onAdLoadFailed(error: PWAdError) {
                deferred.complete(PWAdResult.Failure(error))
            }

            override fun onAdImpression() {
                listener?.onAdImpression()
            }

            override fun onAdPaid(revenue: PWAdRevenue) {
                listener?.onAdPaid(revenue)
            }

            override fun onAdClicked() {
                listener?.onAdClicked()
            }

            override fun onAdExpanded() {
                listener?.onAdExpanded()
            }

            override fun onAdCollapsed() {
                listener?.onAdCollapsed()
            }
        }
    }

    /**
     * A failure result leaves every network's listener as it was.
     */
    override fun finalizeAdLoad(result: PWAdResult) {
        // Assign listener to correct ad network
        when (result) {
            is PWAdResult.Success -> {
                val adNetworkType = result.ad.adNetworkType
                val adNetwork = allAdNetworks.firstOrNull { it.type == adNetworkType }
                adNetwork?.listener = listener
            }
            else -> {}
        }
    }

    override fun loadFromAdNetwork(context: Context, adNetwork: PWAdNetwork, extras: Map<String, Any>?) {
        val ad = adContents[adNetwork.type]
        if (ad != null) {
            adNetwork.loadFullScreenAd(context, adUnit, ad, extras)
        } else {
            // No ad object was built for this network type, so the failure goes to whatever
            // listener the network holds; with no listener, nothing is reported.
            adNetwork.listener?.onAdLoadFailed(PWAdError(PWAdErrorCode.INTERNAL_ERROR))
        }
    }

    fun showAd(activity: Activity, ad: PWAd) {
        // If no network matches the ad's type, nothing is shown and no error is raised.
        val adNetwork = allAdNetworks.firstOrNull { it.type == ad.adNetworkType }
        adNetwork?.showFullScreenAd(activity, ad)
    }
}
