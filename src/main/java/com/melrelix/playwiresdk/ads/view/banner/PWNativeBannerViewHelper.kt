/*
 * Fills a native banner layout from a NativeAd: the headline and call-to-action views are looked
 * up, given their text, registered with the NativeAdView, and the ad is attached last.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.melrelix.playwiresdk.R

internal object PWNativeBannerViewHelper {
    fun configureView(adView: NativeAdView, nativeAd: NativeAd) {
        adView.findViewById<TextView>(R.id.pw_native_headline)?.let {
            it.text = nativeAd.headline
            adView.headlineView = it
        }
        adView.findViewById<TextView>(R.id.pw_native_call_to_action)?.let {
            it.text = nativeAd.callToAction
            it.visibility = if (nativeAd.callToAction == null) TextView.INVISIBLE else TextView.VISIBLE
            adView.callToActionView = it
        }
        adView.nativeAd = nativeAd
    }
}
