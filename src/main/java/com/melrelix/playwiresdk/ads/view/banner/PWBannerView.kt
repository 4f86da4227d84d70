/*
 * The banner flavour of the view-ad base: banner mode, a configure validator with an extra ad-unit
 * size check, and overrides that build, load, list and tear down the inner ad view. Loading takes
 * one of two paths. The first is a combined native-plus-banner GAM load that swaps in its own
 * fetched view. The second is a plain load through the view-ad loader, whose views
 * createInnerAdView stacks in a frame container. The native ad from the first path is held here
 * and destroyed when replaced, on teardown, or when the plain path runs.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.melrelix.playwiresdk.Constants
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.setSize
import com.melrelix.playwiresdk.ads.AdLoadStatus
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorFactory
import com.melrelix.playwiresdk.ads.preconditions.AdPreconditionValidatorImpl
import com.melrelix.playwiresdk.ads.preconditions.AdUnitSizePrecondition
import com.melrelix.playwiresdk.ads.view.PWViewAd
import com.melrelix.playwiresdk.headerbidding.PWAdBid

/**
 * A View container for displaying advertisements.
 *
 * ```
 * // example of embedding in XML
 * <com.melrelix.playwiresdk.ads.view.banner.PWBannerView
 *     android:id="@+id/bannerView"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"
 *     android:layout_alignParentTop="true"
 *     android:layout_centerHorizontal="true" />
 *
 * // example of configure in code
 * val bannerView = bannerViewLayout.bannerView
 *
 * // choose which one you'd like here
 * bannerView.configure(adUnit)
 * bannerView.configure("rallavel:adunit:name")
 *
 * // then load the bannerView after configuring
 * bannerView.load()
 * ```
 */
class PWBannerView : PWViewAd {

    /**
     * Every constructor installs the same validator: the standard ad-view configure conditions
     * plus AdUnitSizePrecondition, reported under the standard configure event.
     */
    constructor(context: Context) : super(context) {
        configurePreconditionValidator = (
            AdPreconditionValidatorImpl(
                AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.conditions + listOf(
                    AdUnitSizePrecondition()
                ),
                AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.event
            )
        )
    }

    /**
     * Used for XML inflation; attrs come from the layout.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        configurePreconditionValidator = (
            AdPreconditionValidatorImpl(
                AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.conditions + listOf(
                    AdUnitSizePrecondition()
                ),
                AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.event
            )
        )
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        configurePreconditionValidator = (
            AdPreconditionValidatorImpl(
                AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.conditions + listOf(
                    AdUnitSizePrecondition()
                ),
                AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.event
            )
        )
    }

    /**
     * For use from code with an ad unit name and an optional listener; the validator is assigned
     * only after the super call returns.
     */
    constructor(
        context: Context,
        adUnitName: String,
        listener: Listener? = null
    ) : super(context, adUnitName, listener) {
        configurePreconditionValidator = (
            AdPreconditionValidatorImpl(
                AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.conditions + listOf(
                    AdUnitSizePrecondition()
                ),
                AdPreconditionValidatorFactory.ValidationType.AD_VIEW_CONFIGURE.event
            )
        )
    }

    override fun adMode(): PWAdMode = PWAdMode.Banner

    /**
     * Holds the native ad from the combined path so it can be destroyed when replaced or torn
     * down.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Reassignable within the module; loadInnerAdView uses whichever instance is set at load time.
     */
    internal var combinedNativeBannerLoader: PWCombinedNativeBannerLoaderInterface =
        PWCombinedNativeBannerLoader()

    /**
     * Adds every value of the loader's created view map to a new FrameLayout; without a loader it
     * marks the load failed and returns null.
     */
    override fun createInnerAdView(context: Context): ViewGroup? {
        val loader = viewAdLoader
        if (loader == null) {
            loadStatus = AdLoadStatus.Failed
            return null
        }
        val containerView = FrameLayout(context)
        val adViews = loader.createAdViews(context)
        adViews.values.forEach { containerView.addView(it) }
        return containerView
    }

    /**
     * Both steps are null-guarded, so a missing native ad or loader is simply skipped.
     */
    override fun destroyInnerAdView() {
        nativeAd?.destroy()
        nativeAd = null
        viewAdLoader?.destroyAdViews()
    }

    /**
     * Wraps each entry of the loader's view map as a PWAd with null as its third argument; a
     * missing loader or map gives an empty list.
     */
    override fun getAdContents(): List<PWAd> {
        return viewAdLoader?.adViews?.map {
            PWAd(it.key, it.value, null)
        } ?: emptyList()
    }

    /**
     * Removes the current inner view, then records and attaches the fetched one.
     */
    private fun replaceInnerAdView(adView: ViewGroup) {
        this.removeInnerAdView()
        this.innerAdView = adView
        this.addInnerView(adView)
    }

    override fun loadInnerAdView(adUnit: PWAdUnit, adBid: PWAdBid?) {
        // The combined path needs all three conditions: native is enabled on the unit, GAM is the
        // loader's only network type, and a native banner mode exists for the first GAM size. For
        // example, a loader with two network types gets null from singleOrNull, so the load falls
        // through to the plain path.
        if (adUnit.includeNative &&
            viewAdLoader?.adNetworkTypes?.singleOrNull() == PWAdNetworkType.GAM &&
            adUnit.gadSizes?.firstOrNull()?.let { PWNativeBannerMode.forAdSize(it) } != null
        ) {
            // Uses internalContext when it is set; otherwise uses the view's own context.
            val context = internalContext ?: this.context
            val adNetworkListener = createAdNetworkListener()
            val request = createGAMRequestBuilder(adBid).build()
            // On fetch, the previous native ad is destroyed, the new one is kept, the fetched view
            // is swapped in, and the view is resized when a size came back; paid events go to
            // handleAdPaid.
            combinedNativeBannerLoader.load(context = context,
                adUnit = adUnit,
                listener = adNetworkListener,
                request = request,
                onRevenuePaid = { revenue -> this.handleAdPaid(revenue) },
                callback = { response ->
                    this.nativeAd?.destroy()
                    this.nativeAd = response.nativeAd
                    this.replaceInnerAdView(response.adView)
                    response.adSize?.let { adSize -> this.setSize(adSize.width, adSize.height) }
                    logLoadSuccess()
                })
            // Returns so the plain loader path below does not also run for this request.
            return
        }

        // The plain path drops any native ad left from an earlier combined load.
        nativeAd?.destroy()
        nativeAd = null

        val loader = viewAdLoader ?: run {
            loadStatus = AdLoadStatus.Failed
            return
        }
        // Stays empty unless GAM is among the loader's network types; in that case it carries the
        // GAM request builder under the GAMAdRequestBuilder key.
        val infoForLoad = mutableMapOf<String, Any>()
        if (loader.adNetworkTypes.contains(PWAdNetworkType.GAM)) {
            val gamRequestBuilder = createGAMRequestBuilder(adBid)
            infoForLoad[Constants.AdNetworkParamGAMAdRequestBuilder] = gamRequestBuilder
        }
        val context = internalContext ?: this.context
        loader.loadAd(context, infoForLoad)
    }
}
