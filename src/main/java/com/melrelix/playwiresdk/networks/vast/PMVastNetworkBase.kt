/*
 * Loads a VAST ad through the IMA SDK and keeps the player pieces that the banner and interstitial
 * wrappers need to show it. Subclasses supply only the ad-tag URL; load builds a RelativeLayout
 * holding a full-size VideoView, wraps it in PMVideoAdPlayer and an IMA display container, then
 * requests ads. onComplete runs on a null URL, on an IMA error, or once ads load, and only the
 * loaded path sets adsManager, which isSuccess checks. The public fields are filled during load
 * and read by the wrappers, which are handed this network.
 */
package com.melrelix.playwiresdk.networks.vast

import android.content.Context
import android.media.AudioManager
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.VideoView
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.melrelix.playwiresdk.ads.adplayerview.PMVideoAdPlayer
import com.melrelix.playwiresdk.ads.fullscreen.interstitial.PMInterstitialAd
import com.melrelix.playwiresdk.ads.fullscreen.interstitial.PMVastInterstitialBase
import com.melrelix.playwiresdk.ads.view.banner.PMBannerAd
import com.melrelix.playwiresdk.ads.view.banner.PMVastBanner
import com.melrelix.playwiresdk.config.PMConfig
import com.melrelix.playwiresdk.config.PMConfigUnit
import com.melrelix.playwiresdk.config.PMConfigUnitNetwork
import com.melrelix.playwiresdk.loader.PMAdLoader
import com.melrelix.playwiresdk.loader.PMAdLoaderConfiguration
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.info
import com.melrelix.playwiresdk.logger.warning
import com.melrelix.playwiresdk.networks.PMNetwork

abstract class PMVastNetworkBase : PMNetwork {

    /**
     * Reassigned on every load, and set to null when the subclass has no URL.
     */
    var vastUrl: String? = null
    var videoView: VideoView? = null
    var videoAdPlayer: PMVideoAdPlayer? = null
    var viewGroup: ViewGroup? = null
    var adsManager: AdsManager? = null

    override val isSuccess: Boolean
        get() {
            return adsManager != null
        }

    override fun asBanner(loader: PMAdLoader): PMBannerAd? {
        return PMVastBanner(loader, this)
    }

    override fun asInterstitial(loader: PMAdLoader): PMInterstitialAd {
        return PMVastInterstitialBase(loader, this)
    }

    override fun load(
        context: Context,
        config: PMConfig,
        configUnit: PMConfigUnit,
        configUnitNetwork: PMConfigUnitNetwork,
        loaderConfiguration: PMAdLoaderConfiguration?,
        onComplete: () -> Unit
    ) {
        vastUrl = getVastUrl(config, configUnit, configUnitNetwork, loaderConfiguration)
        // The local copy of the mutable property lets Kotlin smart-cast it to non-null for the
        // request and the listener lambdas.
        val vastUrl = vastUrl

        if (vastUrl == null) {
            onComplete()
            return
        }

        val playerContainer = RelativeLayout(context)
        // This layout becomes the view group of the IMA ad display container and is kept so the
        // wrappers can attach it.
        viewGroup = playerContainer

        val vv = VideoView(context)
        this.videoView = vv
        // AUDIOFOCUS_NONE stops the VideoView from requesting audio focus when it starts, so other
        // audio is not paused by the ad.
        vv.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        val vvParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        vvParams.addRule(RelativeLayout.CENTER_VERTICAL)
        vvParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        vvParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        vv.layoutParams = vvParams
        playerContainer.addView(vv)

        val videoAdPlayer = PMVideoAdPlayer(context, vv, this)
        this.videoAdPlayer = videoAdPlayer

        val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(playerContainer, videoAdPlayer)

        val sdkFactory = ImaSdkFactory.getInstance()
        val sdkSettings = sdkFactory.createImaSdkSettings()
        val adsLoader: AdsLoader = sdkFactory.createAdsLoader(context, sdkSettings, adDisplayContainer)

        // Both listeners call onComplete, so the loader hears back either way; an error leaves
        // adsManager untouched.
        adsLoader.addAdErrorListener { _ ->
            LoggerImpl.shared.warning("VastNetworkLoadingResultNoFill", "Vast ad not filled", mapOf(
                "vast" to vastUrl
            ))
            onComplete()
        }
        adsLoader.addAdsLoadedListener { adsManagerLoadedEvent ->
            adsManager = adsManagerLoadedEvent.getAdsManager()
            LoggerImpl.shared.info("VastNetworkLoadingResultFill", "Vast ad filled", mapOf(
                "vast" to vastUrl
            ))

            onComplete()
        }

        val request = sdkFactory.createAdsRequest()
        request.setAdTagUrl(vastUrl)
        // IMA polls this to time ads against the VideoView; while duration is zero or negative it
        // reports not ready, otherwise position and duration in milliseconds, e.g. 1500 of 30000.
        request.contentProgressProvider =
            ContentProgressProvider {
                if (vv.duration <= 0) return@ContentProgressProvider VideoProgressUpdate.VIDEO_TIME_NOT_READY
                VideoProgressUpdate(
                    vv.currentPosition.toLong(),
                    vv.duration.toLong()
                )
            }
        // The outcome arrives later through one of the listeners above, so on this path load
        // returns before onComplete runs.
        adsLoader.requestAds(request)

    }

    /**
     * Returning null skips the IMA request entirely and completes the load with no ad.
     */
    abstract fun getVastUrl(config: PMConfig, configUnit: PMConfigUnit, configUnitNetwork: PMConfigUnitNetwork, loaderConfiguration: PMAdLoaderConfiguration?): String?

}
