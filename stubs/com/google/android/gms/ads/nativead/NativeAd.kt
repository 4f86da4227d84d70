/*
 * Stand-in for the Google Mobile Ads SDK's native ad classes (no ad server here): only the members
 * this SDK calls. A filled native ad carries a headline naming its ad unit and no other assets.
 */
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.VideoOptions

class MediaContent(val aspectRatio: Float)

class NativeAd internal constructor(adUnitId: String, val responseInfo: ResponseInfo?) {
    class Image(val drawable: Drawable?)

    val headline: String? = "Ad from $adUnitId"
    val body: String? = null
    val callToAction: String? = null
    val advertiser: String? = null
    val icon: Image? = null
    val starRating: Double? = null
    val store: String? = null
    val price: String? = null
    val mediaContent: MediaContent? = null
    var onPaidEventListener: OnPaidEventListener? = null
        private set
    var isDestroyed = false
        private set

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        onPaidEventListener = listener
    }

    fun destroy() {
        isDestroyed = true
    }
}

class NativeAdOptions private constructor(val videoOptions: VideoOptions?) {
    class Builder {
        private var videoOptions: VideoOptions? = null
        fun setVideoOptions(options: VideoOptions) = apply { videoOptions = options }
        fun build() = NativeAdOptions(videoOptions)
    }
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaContent: MediaContent? = null
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var headlineView: View? = null
    var bodyView: View? = null
    var iconView: View? = null
    var advertiserView: View? = null
    var storeView: View? = null
    var priceView: View? = null
    var callToActionView: View? = null
    var mediaView: MediaView? = null
    /**
     * Assigning the ad only stores it here, whereas the real NativeAdView also registers the view
     * for impressions and clicks.
     */
    var nativeAd: NativeAd? = null

    fun destroy() {
        nativeAd = null
    }
}
