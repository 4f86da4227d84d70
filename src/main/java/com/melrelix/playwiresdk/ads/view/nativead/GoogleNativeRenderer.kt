/*
 * Renders a Google Mobile Ads NativeAd into a host container. render clears the container, wraps a
 * factory-made content view in a fresh NativeAdView, and makes sure a MediaView and a RatingBar
 * sit inside their placeholder containers. It then registers the asset views with the
 * NativeAdView, fills them from the ad, attaches the ad, and hands the content view a plain
 * snapshot of the ad's fields. The last rendered ad is kept in googleAd, so the next render or
 * destroy releases it.
 */
package com.melrelix.playwiresdk.ads.view.nativead

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.melrelix.playwiresdk.extensions.applyAspectRatio
import com.melrelix.playwiresdk.extensions.dp
import com.melrelix.playwiresdk.extensions.setImageOrHide
import com.melrelix.playwiresdk.extensions.setTextOrHide

/**
 * Intro:
 * The GoogleNativeRenderer handles rendering of native ads from the Google Mobile Ads SDK.
 * It places the factory-created content view inside a NativeAdView and binds all native fields.
 *
 * Purpose:
 * Used when GMA has a valid NativeAd. Provides support for assets like icons, star rating,
 * media views, call-to-action buttons, and more.
 *
 * Caveats:
 * - NativeAd lifecycle is managed manually (must destroy manually).
 * - Assumes content view follows expected layout structure.
 *
 * @see NativeRenderer
 * @see NativeAd
 * @see NativeAdView
 * @see MediaView
 */
internal class GoogleNativeRenderer : NativeRenderer {
    /**
     * Holds the ad currently on screen, so at most one ad is held at a time. It is replaced at the
     * end of each render that gets a NativeAd, and cleared by destroy.
     */
    private var googleAd: NativeAd? = null

    override fun destroy() {
        googleAd?.destroy()
        googleAd = null
    }

    override fun render(
        container: ViewGroup,
        ad: Any,
        factory: PWNativeViewFactory,
        nativeView: PWNativeView
    ) {
        // Input that is not a NativeAd returns at once, leaving the container, the view reference
        // and the held ad as they were.
        val nativeAd = ad as? NativeAd ?: return

        // Cleanup existing ad if we're reusing
        googleAd?.destroy()
        // The old reference is cleared before createNativeAdView removes the old views from the
        // container.
        nativeView.googleNativeAdView = null

        // Create fresh NativeAdView and content view for this ad
        val nativeAdView = createNativeAdView(container)
        val contentView = createAdContentView(nativeAdView, factory)
        // These run before bindViews and bindContents because both read the MediaView and
        // RatingBar children created here, through getChildAt(0).
        createMediaView(contentView, container.context)
        createStarRatingView(contentView, container.context)

        // Set up the ad view reference and bind it to the native ad
        nativeView.googleNativeAdView = nativeAdView
        // Asset views are registered before nativeAd is assigned, since NativeAdView uses the
        // registered views when the ad is set.
        bindViews(contentView, nativeAdView)
        bindContents(nativeAd, contentView)

        nativeAdView.nativeAd = nativeAd

        // Pass content to the content view
        contentView.didSetAdContent(makeContent(nativeAd))

        // The ad is stored only after every step above has finished.
        googleAd = nativeAd
    }

    private fun createNativeAdView(container: ViewGroup): NativeAdView {
        // Clear container and create new NativeAdView
        container.removeAllViews()
        // Takes the full width and wraps its height to the content view.
        val view = NativeAdView(container.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        container.addView(view)
        return view
    }

    private fun createAdContentView(
        nativeAdView: NativeAdView,
        factory: PWNativeViewFactory
    ): PWNativeViewContentView {
        // Create content view from factory and add to NativeAdView
        val contentView = factory.createAdContentView()
        // The cast requires the factory's content view to be a View; any other type throws here.
        nativeAdView.addView(
            contentView as View,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        return contentView
    }

    private fun createMediaView(contentView: PWNativeViewContentView, context: Context) {
        // The placeholder is expected to hold at most one child, the MediaView.
        val adMediaContainerView = contentView.mediaView
        // Only create MediaView if we don't already have one
        val existingMediaView = adMediaContainerView.getChildAt(0)

        // getChildAt(0) returns null for an empty placeholder, so an empty one gets a new
        // MediaView, while an existing MediaView is reused as it is.
        if (existingMediaView is MediaView) return

        // The default MediaView gets a minimum of 120 dp in each dimension.
        val defaultNativeMediaSize = 120.dp

        val mediaView = MediaView(context).apply {
            minimumWidth = defaultNativeMediaSize
            minimumHeight = defaultNativeMediaSize
        }

        // Any non-MediaView children are dropped, so the new MediaView becomes child 0.
        adMediaContainerView.removeAllViews()
        adMediaContainerView.addView(mediaView)
    }

    private fun createStarRatingView(contentView: PWNativeViewContentView, context: Context) {
        // Layouts without a star placeholder skip the rating bar entirely.
        val starContainer = contentView.starRatingView ?: return
        // Only create if we don't already have a RatingBar

        val existingStarRatingView = starContainer.getChildAt(0)

        if (existingStarRatingView is RatingBar) return

        // Create a RatingBar to display star rating
        val ratingBar = RatingBar(
            context,
            null,
            android.R.attr.ratingBarStyleSmall
        ).apply {
            // Five stars in half steps, display-only, so the user cannot change the value.
            numStars = 5
            stepSize = 0.5f
            setIsIndicator(true)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            progressTintList =
                ColorStateList.valueOf(Color.parseColor("#FFD700")) // Gold color for stars
        }

        // Clearing the placeholder leaves the RatingBar as child 0, where bindContents looks for
        // it.
        starContainer.removeAllViews()
        starContainer.addView(ratingBar)
    }

    private fun bindViews(contentView: PWNativeViewContentView, nativeAdView: NativeAdView) {
        // Map view properties to NativeAdView
        nativeAdView.headlineView = contentView.headlineTextView
        nativeAdView.bodyView = contentView.bodyTextView
        nativeAdView.iconView = contentView.iconImageView
        nativeAdView.advertiserView = contentView.advertiserTextView
        nativeAdView.storeView = contentView.storeTextView
        nativeAdView.priceView = contentView.priceTextView
        nativeAdView.callToActionView = contentView.callToActionButton
        // Becomes null when the placeholder's first child is not a MediaView.
        nativeAdView.mediaView = contentView.mediaView.getChildAt(0) as? MediaView
    }

    private fun bindContents(nativeAd: NativeAd, contentView: PWNativeViewContentView) {
        // Populate view properties with content from the NativeAd
        contentView.headlineTextView.text = nativeAd.headline
        contentView.bodyTextView?.setTextOrHide(nativeAd.body)
        contentView.advertiserTextView?.setTextOrHide(nativeAd.advertiser)
        contentView.iconImageView?.setImageOrHide(nativeAd.icon?.drawable)
        contentView.storeTextView?.setTextOrHide(nativeAd.store)
        contentView.priceTextView?.setTextOrHide(nativeAd.price)
        contentView.callToActionButton?.setTextOrHide(nativeAd.callToAction)

        // Handle star rating - only show if rating is 3.0 or higher
        val adStarRating = nativeAd.starRating
        val rating = adStarRating
        val starRatingView = contentView.starRatingView?.getChildAt(0) as? RatingBar

        // A rating of 2.9 or a missing rating hides the whole placeholder, and 4.5 shows it with
        // 4.5 stars. If the placeholder holds no RatingBar, a high rating still makes it visible
        // but sets no value.
        if (rating == null || rating < 3.0) {
            contentView.starRatingView?.visibility = View.GONE
        } else {
            starRatingView?.rating = rating.toFloat()
            contentView.starRatingView?.visibility = View.VISIBLE
        }

        // Handle MediaView for video content
        val mediaView = contentView.mediaView.getChildAt(0) as? MediaView
        // Skipped when no MediaView was found; the ad's media content may itself be null.
        mediaView?.mediaContent = nativeAd.mediaContent

        // Apply appropriate aspect ratio based on media content
        mediaView?.applyAspectRatio(nativeAd.mediaContent?.aspectRatio)
    }

    private fun makeContent(nativeAd: NativeAd): PWNativeViewContent {
        return PWNativeViewContent(
            headline = nativeAd.headline,
            body = nativeAd.body,
            callToAction = nativeAd.callToAction,
            advertiser = nativeAd.advertiser,
            icon = nativeAd.icon?.drawable,
            starRating = nativeAd.starRating,
            store = nativeAd.store,
            price = nativeAd.price,
            mediaAspectRatio = nativeAd.mediaContent?.aspectRatio?.takeIf { it != 0f }
        )
    }
}
