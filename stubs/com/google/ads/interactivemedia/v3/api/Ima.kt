/*
 * Stand-in for the Interactive Media Ads (IMA) SDK (no ad server here): only the members this SDK
 * uses. A request fills when its ad tag is an http(s) URL and fails otherwise; the single linear
 * ad it holds plays the ad tag URL as its media through the host's VideoAdPlayer. The ads
 * manager reports LOADED on init, STARTED on start, AD_PROGRESS while the player reports progress
 * and COMPLETED then ALL_ADS_COMPLETED when the player ends. Results arrive on the main thread.
 */
package com.google.ads.interactivemedia.v3.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.impl.data.zzc

interface Ad {
    val adId: String
}

interface AdPodInfo {
    val totalAds: Int
    val adPosition: Int
}

class AdError internal constructor(val errorCode: Int, val message: String)

class AdErrorEvent internal constructor(val error: AdError) {
    fun interface AdErrorListener {
        fun onAdError(event: AdErrorEvent)
    }
}

class AdEvent internal constructor(val type: AdEventType, val ad: Ad?) {
    /**
     * No code in this stub fires CLICKED, so a listener waiting for clicks never hears one, unlike
     * IMA, which reports the user's clicks on the ad.
     */
    enum class AdEventType { LOADED, STARTED, AD_PROGRESS, CLICKED, COMPLETED, ALL_ADS_COMPLETED }

    fun interface AdEventListener {
        fun onAdEvent(event: AdEvent)
    }
}

class AdDisplayContainer internal constructor(val adContainer: ViewGroup, val player: VideoAdPlayer)

class ImaSdkSettings internal constructor()

class AdsRequest internal constructor() {
    internal var tagUrl: String? = null
    var contentProgressProvider: ContentProgressProvider? = null

    fun setAdTagUrl(url: String) {
        tagUrl = url
    }
}

class AdsRenderingSettings internal constructor() {
    var enablePreloading = false
        private set
    var uiElements: Set<UiElement> = setOf(UiElement.AD_ATTRIBUTION, UiElement.COUNTDOWN)
        private set

    fun setEnablePreloading(enable: Boolean) {
        enablePreloading = enable
    }

    fun setUiElements(elements: Set<UiElement>) {
        uiElements = elements
    }
}

enum class UiElement { AD_ATTRIBUTION, COUNTDOWN }

class AdsManagerLoadedEvent internal constructor(private val adsManager: AdsManager) {
    fun getAdsManager(): AdsManager = adsManager
}

private fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

class AdsLoader internal constructor(private val container: AdDisplayContainer) {
    private val errorListeners = mutableListOf<AdErrorEvent.AdErrorListener>()
    private val loadedListeners = mutableListOf<(AdsManagerLoadedEvent) -> Unit>()

    fun addAdErrorListener(listener: AdErrorEvent.AdErrorListener) {
        errorListeners.add(listener)
    }

    fun addAdsLoadedListener(listener: (AdsManagerLoadedEvent) -> Unit) {
        loadedListeners.add(listener)
    }

    fun requestAds(request: AdsRequest) {
        val url = request.tagUrl
        postMain {
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                val event = AdErrorEvent(AdError(1009, "The VAST response had no ads"))
                errorListeners.forEach { it.onAdError(event) }
            } else {
                val event = AdsManagerLoadedEvent(AdsManager(container.player, zzc(url, url)))
                loadedListeners.forEach { it(event) }
            }
        }
    }
}

class AdsManager internal constructor(private val player: VideoAdPlayer, private val ad: zzc) :
    VideoAdPlayer.VideoAdPlayerCallback {
    private val errorListeners = mutableListOf<AdErrorEvent.AdErrorListener>()
    private val eventListeners = mutableListOf<AdEvent.AdEventListener>()
    private val mediaInfo = AdMediaInfo(ad.clickThruUrl ?: "")
    var isDestroyed = false
        private set

    fun addAdErrorListener(listener: AdErrorEvent.AdErrorListener) {
        errorListeners.add(listener)
    }

    fun addAdEventListener(listener: AdEvent.AdEventListener) {
        eventListeners.add(listener)
    }

    /**
     * The rendering settings are ignored here, so preloading and the chosen UI elements change
     * nothing, whereas IMA applies them to playback.
     */
    fun init(settings: AdsRenderingSettings) {
        player.addCallback(this)
        postMain { fire(AdEvent.AdEventType.LOADED) }
    }

    fun start() {
        player.loadAd(mediaInfo, SinglePod)
        player.playAd(mediaInfo)
        fire(AdEvent.AdEventType.STARTED)
    }

    fun discardAdBreak() {
        player.stopAd(mediaInfo)
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED)
    }

    fun destroy() {
        isDestroyed = true
        player.removeCallback(this)
    }

    private fun fire(type: AdEvent.AdEventType) {
        if (isDestroyed) return
        val event = AdEvent(type, ad)
        eventListeners.toList().forEach { it.onAdEvent(event) }
    }

    override fun onAdProgress(adMediaInfo: AdMediaInfo, videoProgressUpdate: VideoProgressUpdate) {
        postMain { fire(AdEvent.AdEventType.AD_PROGRESS) }
    }

    override fun onEnded(adMediaInfo: AdMediaInfo) {
        fire(AdEvent.AdEventType.COMPLETED)
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED)
    }

    /**
     * Every player error becomes code 405 with one fixed message, whatever went wrong in the
     * player.
     */
    override fun onError(adMediaInfo: AdMediaInfo) {
        val event = AdErrorEvent(AdError(405, "The media file could not be played"))
        errorListeners.toList().forEach { it.onAdError(event) }
    }

    private object SinglePod : AdPodInfo {
        override val totalAds = 1
        override val adPosition = 1
    }
}

class ImaSdkFactory private constructor() {
    fun createImaSdkSettings() = ImaSdkSettings()
    /**
     * The context and settings are ignored, and the loader keeps only the display container.
     */
    fun createAdsLoader(context: Context, settings: ImaSdkSettings, container: AdDisplayContainer) = AdsLoader(container)
    fun createAdsRequest() = AdsRequest()
    fun createAdsRenderingSettings() = AdsRenderingSettings()

    companion object {
        private val instance = ImaSdkFactory()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun createAdDisplayContainer(container: ViewGroup, player: VideoAdPlayer) = AdDisplayContainer(container, player)
    }
}
