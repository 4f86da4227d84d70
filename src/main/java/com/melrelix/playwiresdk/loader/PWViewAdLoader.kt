/*
 * Keeps one ad view per network that can create one, loads ads into those views, and reveals the
 * view of the network whose ad loaded. While loading, each network reports through an
 * IntermediateListener. It completes the deferred on load or failure at once, but queues
 * impression, revenue, click, expand and collapse events. On success, finalizeAdLoad replays the
 * winner's queued events, hands that network the real listener and makes its view visible. Every
 * intermediate listener is then discarded, so queued events from other networks are never
 * delivered. destroyAdViews releases each view through its network and empties the map.
 */
package com.melrelix.playwiresdk.loader

import android.content.Context
import android.view.View
import android.view.ViewGroup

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
 * Loader for view-based ads.
 * It creates ad views for all supporting ad networks and then loads ads content
 * only via the selected ad network.
 */
class PWViewAdLoader(adUnit: PWAdUnit, adNetworkProvider: PWAdNetworkProviderInterface) : PWAdLoader(adUnit, adNetworkProvider) {
    // Intermediate listeners to capture all events and pass them to actual listener
    // only after ad has been kept
    private val intermediateListeners: MutableMap<PWAdNetworkType, PWAdNetwork.AdListener> = mutableMapOf()

    // Pre-create ad views for all ad networks
    var adViews: Map<PWAdNetworkType, ViewGroup> = mapOf()
        private set

    override fun createAdNetworkListener(type: PWAdNetworkType, deferred: CompletableDeferred<PWAdResult>): PWAdNetwork.AdListener {
        // A second call for the same type replaces the earlier intermediate listener in the map.
        return IntermediateListener(deferred).also { intermediateListeners[type] = it }
    }

    fun createAdViews(context: Context): Map<PWAdNetworkType, ViewGroup> {
        adViews = allAdNetworks
            .mapNotNull { adNetwork ->
                adNetwork.createAdView(context, adUnit)?.let {
                    // Make only one ad view visible & hit-testable,
                    // so users can click only on visible ad
                    hideAdViewIfNeeded(it)
                    adNetwork.type to it
                }
            }
            .toMap()
        return adViews
    }

    fun destroyAdViews() {
        allAdNetworks.forEach {
            // Networks without a stored view are skipped; each view goes back to the network that
            // created it.
            adViews[it.type]?.run(it::destroyAdView)
        }
        adViews = mapOf()
    }

    override fun finalizeAdLoad(result: PWAdResult) {
        // Fire pending events to the listener, assign actual listener
        // and show loaded ad
        when (result) {
            is PWAdResult.Success -> {
                val adNetworkType = result.ad.adNetworkType
                val adNetwork = allAdNetworks.firstOrNull { it.type == adNetworkType }
                if (adNetwork != null) {
                    // Fire intermediate events
                    val intermediateListener = intermediateListeners[adNetworkType] as? IntermediateListener
                    intermediateListener?.firePendingEvents()

                    // Assign actual listener
                    adNetwork.listener = listener

                    // Show ad view for ad network that loaded the ad
                    adViews[adNetworkType]?.let { it.visibility = View.VISIBLE }
                }
            } else -> {}
        }
        // This runs on success and failure alike, so buffered events from networks that did not
        // win are dropped.
        intermediateListeners.clear()
    }

    override fun loadFromAdNetwork(context: Context, adNetwork: PWAdNetwork, extras: Map<String, Any>?) {
        // Plain let (not ?.let) so the null case reaches the else branch and is reported as a
        // failure.
        adViews[adNetwork.type].let { view ->
            if (view != null) {
                // The view stays hidden during loading when there are several views;
                // finalizeAdLoad makes only the winning one visible.
                hideAdViewIfNeeded(view)
                adNetwork.loadAdView(view, extras)
            } else {
                adNetwork.listener?.onAdLoadFailed(PWAdError(PWAdErrorCode.INTERNAL_ERROR))
            }
        }
    }

    /**
     * With exactly one view in adViews, it is left as is. For example, size 1 leaves it visible,
     * while size 2 makes it INVISIBLE.
     */
    private fun hideAdViewIfNeeded(adView: View) {
        if (adViews.size > 1) {
            adView.visibility = View.INVISIBLE
        }
    }

    /**
     * Declared inner so the queued closures can reach the loader's listener. They read it when
     * replayed, not when queued.
     */
    private inner class IntermediateListener(val deferred: CompletableDeferred<PWAdResult>) : PWAdNetwork.AdListener {
        private val pendingEvents: MutableList<() -> Unit> = mutableListOf()

        /**
         * Events replay in arrival order. Clearing afterwards means a second call replays nothing.
         */
        fun firePendingEvents() {
            pendingEvents.forEach { it() }
            pendingEvents.clear()
        }

        override fun onAdLoaded(ad: PWAd) {
            deferred.complete(PWAdResult.Success(ad))
        }

        override fun onAdLoadFailed(error: PWAdError) {
            deferred.complete(PWAdResult.Failure(error))
        }

        override fun onAdImpression() {
            pendingEvents.add { listener?.onAdImpression() }
        }

        override fun onAdPaid(revenue: PWAdRevenue) {
            pendingEvents.add { listener?.onAdPaid(revenue) }
        }

        override fun onAdClicked() {
            pendingEvents.add { listener?.onAdClicked() }
        }

        override fun onAdExpanded() {
            pendingEvents.add { listener?.onAdExpanded() }
        }

        override fun onAdCollapsed() {
            pendingEvents.add { listener?.onAdCollapsed() }
        }
    }
}
