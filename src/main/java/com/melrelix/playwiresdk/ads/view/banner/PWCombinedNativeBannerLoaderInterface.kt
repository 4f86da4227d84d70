/*
 * Contract for a combined native-or-banner load: each result comes back through callback as a
 * Response, revenue goes to onRevenuePaid, and lifecycle events go to listener.
 */
package com.melrelix.playwiresdk.ads.view.banner

import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdRevenue

internal interface PWCombinedNativeBannerLoaderInterface {
    /**
     * adView is a NativeAdView for native results or the banner view otherwise; nativeAd is null
     * for banners.
     */
    data class Response(
        val adView: ViewGroup,
        val responseInfo: ResponseInfo?,
        val adSize: AdSize?,
        val nativeAd: NativeAd?,
    )

    fun load(
        context: Context,
        adUnit: PWAdUnit,
        listener: PWAdNetwork.AdListener,
        request: AdManagerAdRequest,
        onRevenuePaid: (PWAdRevenue) -> Unit,
        callback: (Response) -> Unit,
    )
}
