/*
 * Renders a loaded AppLovin MAX native ad into a container through the SDK's own native content
 * view. render replaces the container's children with a MaxNativeAdView bound to the content
 * view's subviews and adds an options slot. It sizes the media view and lets the MAX loader fill
 * in the assets. Finally it hides empty slots and hands the ad's text and images to the content
 * view.
 */
package com.melrelix.playwiresdk.networks.applovin

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.melrelix.playwiresdk.ads.view.nativead.NativeRenderer
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContent
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContentView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewFactory
import com.melrelix.playwiresdk.extensions.applyAspectRatio
import com.melrelix.playwiresdk.extensions.dp
import com.melrelix.playwiresdk.extensions.getOrGenerateId

internal class AppLovinNativeRenderer(
    private val maNativeAdLoader: MaxNativeAdLoader
) : NativeRenderer {

    /**
     * Generated once per renderer, so the binder and the view added in createOptionsView share the
     * same id.
     */
    private val optionsViewId = View.generateViewId()

    override fun destroy() {
    }

    override fun render(container: ViewGroup, ad: Any, factory: PWNativeViewFactory, nativeView: PWNativeView) {
        // Any ad that is not a MaxAd is ignored without rendering.
        val maxAd = ad as? MaxAd ?: return
        val adContentView = factory.createAdContentView()
        val maView = createMANativeAdView(container, adContentView)

        // Added before the MAX render call so that a view with the binder's options id is already
        // inside maView.
        createOptionsView(maView)

        configureMediaView(maxAd)

        maNativeAdLoader.render(maView, maxAd)

        updateViewsVisibility(adContentView, maxAd)
        adContentView.didSetAdContent(maxAd.makeContent())
    }

    // region Private Functions

    private fun createMANativeAdView(container: ViewGroup, adContentView: PWNativeViewContentView): MaxNativeAdView {
        // Clears any previously rendered ad, so the container holds only the new view.
        container.removeAllViews()

        val binder = adContentView.createBinder()
        val view = MaxNativeAdView(binder, container.context)
        container.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        return view
    }

    private fun configureMediaView(maxAd: MaxAd) {
        // The media view gets at least 120 dp in each dimension, and then its shape follows the
        // ad's media aspect ratio.
        maxAd.nativeAd?.mediaView?.apply { minimumWidth = 120.dp; minimumHeight = 120.dp }
        maxAd.nativeAd?.mediaView?.applyAspectRatio(maxAd.nativeAd.mediaContentAspectRatio)
    }

    private fun PWNativeViewContentView.createBinder(): MaxNativeAdViewBinder {
        // The cast fails with ClassCastException if the content view is not a ViewGroup. Headline,
        // media and options ids are always bound, and each optional view below is bound only when
        // the content view provides it.
        val builder = MaxNativeAdViewBinder.Builder(this as ViewGroup)
            .setTitleTextViewId(headlineTextView.getOrGenerateId())
            .setMediaContentViewGroupId(mediaView.getOrGenerateId())
            .setOptionsContentViewGroupId(optionsViewId)

        bodyTextView?.let {
            builder.setBodyTextViewId(it.getOrGenerateId())
        }

        advertiserTextView?.let {
            builder.setAdvertiserTextViewId(it.getOrGenerateId())
        }

        iconImageView?.let {
            builder.setIconImageViewId(it.getOrGenerateId())
        }

        starRatingView?.let {
            builder.setStarRatingContentViewGroupId(it.getOrGenerateId())
        }

        callToActionButton?.let {
            builder.setCallToActionButtonId(it.getOrGenerateId())
        }

        advertiserTextView?.let {
            builder.setAdvertiserTextViewId(it.getOrGenerateId())
        }

        return builder.build()
    }

    private fun MaxAd.makeContent(): PWNativeViewContent {
        return PWNativeViewContent(
            headline = this.nativeAd?.title,
            body = this.nativeAd?.body,
            callToAction = this.nativeAd?.callToAction,
            advertiser = this.nativeAd?.advertiser,
            icon = this.nativeAd?.icon?.drawable,
            starRating = this.nativeAd?.starRating,
            mediaAspectRatio = this.nativeAd?.mediaContentAspectRatio.takeIf { it != 0.toFloat() }
        )
    }

    private fun updateViewsVisibility(adContentView: PWNativeViewContentView, maxAd: MaxAd) {
        maxAd.nativeAd?.let {
            // Each slot is shown only when the ad has content for it. If nativeAd is null,
            // visibility is left unchanged.
            adContentView.headlineTextView.isVisible = !it.title.isNullOrEmpty()
            adContentView.bodyTextView?.isVisible = !it.body.isNullOrEmpty()
            adContentView.advertiserTextView?.isVisible = !it.advertiser.isNullOrEmpty()
            adContentView.callToActionButton?.isVisible = !it.callToAction.isNullOrEmpty()
            // Media is shown when the ad has either a media view or a main image.
            adContentView.mediaView.isVisible = it.mediaView != null || it.mainImage != null
            adContentView.iconImageView?.isVisible = it.icon != null

            val starRating = it.starRating
            // Low ratings are hidden: 2.5 hides the view, while 4.0 shows it.
            adContentView.starRatingView?.isVisible = starRating != null && starRating >= 3.0

            // Store and price slots are never bound to MAX, so they are always hidden.
            adContentView.storeTextView?.isVisible = false
            adContentView.priceTextView?.isVisible = false
        }
    }

    private fun createOptionsView(maView: MaxNativeAdView) {
        // Converts a 20 dp square to pixels, so at density 2.0 the side is 40 px.
        val size = (20f * maView.resources.displayMetrics.density).toInt()
        maView.addView(View(maView.context).apply {
            id = optionsViewId
            setBackgroundColor(Color.TRANSPARENT)
        }, FrameLayout.LayoutParams(size, size).apply { gravity = Gravity.TOP.or(Gravity.END) })
    }

    // endregion
}
