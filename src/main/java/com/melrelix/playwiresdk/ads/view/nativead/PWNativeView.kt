/*
 * Loads one native ad and renders it into a plain FrameLayout. loadInnerAdView first destroys the
 * previous loader and renderer. It then picks the single ad network and calls its
 * configureNativeView, and reads nativeLoadConfig to get the ad unit id, request and listener it
 * passes to adLoader.load. When the loader returns an ad, rendering is posted to the main thread
 * and the load is reported. Impressions, clicks, paid revenue and errors come back through the
 * handle* callbacks. nativeLoadConfig must be set through configureNativeLoad before a load, or
 * the load fails.
 */
package com.melrelix.playwiresdk.ads.view.nativead

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdView
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.view.PWViewAd
import com.melrelix.playwiresdk.headerbidding.PWAdBid
import com.melrelix.playwiresdk.networks.gam.toPWAdError
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class PWNativeView : PWViewAd {

    /**
     * Only the four-argument constructor sets this; renderAndAttach reads it, and an unset value
     * throws there, which ends as a Failed status.
     */
    internal lateinit var factory: PWNativeViewFactory
    internal var googleNativeAdView: NativeAdView? = null
    internal var adLoader: PWNativeViewLoaderInterface
    internal var renderer: NativeRenderer

    /**
     * Posts rendering onto the main thread, whatever thread the loader calls back on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var nativeLoadConfig: NativeLoadConfig? = null

    constructor(context: Context) : super(context, null, 0) {
        adLoader = PWNativeViewLoader()
        renderer = GoogleNativeRenderer()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        adLoader = PWNativeViewLoader()
        renderer = GoogleNativeRenderer()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        adLoader = PWNativeViewLoader()
        renderer = GoogleNativeRenderer()
    }

    constructor(context: Context, adUnitName: String, factory: PWNativeViewFactory, listener: Listener? = null) : super(context, adUnitName, listener) {
        adLoader = PWNativeViewLoader()
        renderer = GoogleNativeRenderer()
        this.factory = factory
    }

    /**
     * The providers are invoked on every load, so each load gets its own ad unit id, request and
     * listener.
     */
    data class NativeLoadConfig(
        val adUnitIdProvider: (PWAdUnit) -> String?,
        val requestProvider: (PWAdBid?) -> Any?,
        val listenerProvider: () -> Any?
    )

    internal fun configureNativeLoad(
        adUnitIdProvider: (PWAdUnit) -> String?,
        requestProvider: (PWAdBid?) -> Any?,
        listenerProvider: () -> Any?
    ) {
        nativeLoadConfig = NativeLoadConfig(adUnitIdProvider, requestProvider, listenerProvider)
    }

    /**
     * Destroys the current loader and renderer before replacing them, so the old pair is not left
     * running.
     */
    internal fun configureNativeImplementation(
        loader: PWNativeViewLoaderInterface,
        renderer: NativeRenderer
    ) {
        adLoader.destroy()
        this.renderer.destroy()
        adLoader = loader
        this.renderer = renderer
    }

    /**
     * Returns Any to fit the (PWAdBid?) -> Any? shape of requestProvider.
     */
    internal fun buildGAMRequest(adBid: PWAdBid?): Any {
        val builder = createGAMRequestBuilder(adBid)
        return builder.build()
    }

    internal fun buildGAMListener(): Any {
        return createGAMAdListener()
    }

    override fun adMode(): PWAdMode {
        return PWAdMode.Native
    }

    override fun createInnerAdView(context: Context): ViewGroup {
        return FrameLayout(context)
    }

    override fun loadInnerAdView(adUnit: PWAdUnit, adBid: PWAdBid?) {
        adLoader.destroy()
        renderer.destroy()
        googleNativeAdView = null

        // singleOrNull yields null for zero or for two or more network types, and either case
        // fails the load.
        val network = viewAdLoader?.adNetworkTypes?.singleOrNull()
            ?: run {
                loadStatus = AdLoadStatus.Failed
                return
            }

        // Runs before nativeLoadConfig is read, so any config set during this call is used by this
        // same load.
        adNetworkProvider.getAdNetworkForType(network)?.configureNativeView(this, adUnit)
        val config = nativeLoadConfig ?: run {
            loadStatus = AdLoadStatus.Failed
            return
        }
        val adUnitId = config.adUnitIdProvider(adUnit)
        // An empty id such as "" fails here instead of reaching the loader.
        if (adUnitId.isNullOrEmpty()) {
            loadStatus = AdLoadStatus.Failed
            return
        }

        adLoader.onImpression = { handleAdImpression() }
        adLoader.onClick = { handleAdClicked() }
        adLoader.load(
            context = internalContext ?: context,
            adUnitId = adUnitId,
            request = config.requestProvider(adBid),
            listener = config.listenerProvider(),
            onPaid = { revenue -> handleAdPaid(revenue) },
            onFailed = { error -> handleAdLoadFailed(error) },
            loadCallback = { ad, source -> evaluateAndRender(ad, source) }
        )
    }

    override fun destroyInnerAdView() {
        adLoader.destroy()
        renderer.destroy()
        googleNativeAdView = null
        adLoader.onImpression = null
    }

    /**
     * renderAndAttach only posts the render, so handleAdLoaded runs before the posted render has
     * executed.
     */
    private fun evaluateAndRender(ad: Any, source: String?) {
        mainScope.launch {
            renderAndAttach(ad)
            handleAdLoaded(source)
        }
    }

    private fun renderAndAttach(ad: Any) {
        mainHandler.post {
            try {
                // A null innerAdView or any exception thrown by the renderer is caught and becomes
                // a Failed status.
                renderer.render(innerAdView!!, ad, factory, this)
            } catch (e: Throwable) {
                loadStatus = AdLoadStatus.Failed
            }
        }
    }

    private fun createGAMAdListener(): AdListener {
        // A weak reference lets the view be collected while the ad SDK still holds this listener.
        val weakThis = WeakReference(this)
        return object : AdListener() {
            override fun onAdClicked() {
                weakThis.get()?.handleAdClicked()
            }

            override fun onAdClosed() {
                weakThis.get()?.let { it.listener?.onViewAdClosed(it) }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                weakThis.get()?.handleAdLoadFailed(error.toPWAdError())
            }

            override fun onAdImpression() {
                weakThis.get()?.handleAdImpression()
            }

            // Successful loads are reported through the loader's onLoad callback instead.
            override fun onAdLoaded() {
                // NOOP
            }

            override fun onAdOpened() {
                weakThis.get()?.let { it.listener?.onViewAdOpened(it) }
            }
        }
    }
}
