/*
 * Builds and starts a Google Mobile Ads native ad load for one ad unit, with video starting muted
 * according to the SDK-wide mute setting, and hands each loaded native ad and its ad source name
 * to loadCallback. Paid events on the ad are turned into PWAdRevenue and passed to onPaid. The
 * built AdLoader is kept until destroy clears the reference.
 */
package com.melrelix.playwiresdk.ads.view.nativead

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.PWAdRevenue
import com.melrelix.playwiresdk.revenue

class PWNativeViewLoader : PWNativeViewLoaderInterface {
  private var adLoader: AdLoader? = null
  
  override fun destroy() {
    adLoader = null
  }
  
  override fun load(
    context: Context,
    adUnitId: String,
    request: Any?,
    listener: Any?,
    onPaid: ((PWAdRevenue) -> Unit)?,
    onFailed: ((PWAdError) -> Unit)?,
    loadCallback: (Any, String?) -> Unit
  ) {
    val videoOptions =
      VideoOptions.Builder()
        .setStartMuted(RallavelSDK.isMuted)
        .build()
    val adOptions =
      NativeAdOptions.Builder()
        .setVideoOptions(videoOptions)
        .build()
    
    // Any request that is not an AdManagerAdRequest, including null, falls back to an empty
    // default request.
    val adRequest = request as? AdManagerAdRequest ?: AdManagerAdRequest.Builder().build()
    
    // A listener that is null or not an AdListener becomes an empty listener, so load events are
    // then ignored.
    val adListener = listener as? AdListener ?: object : AdListener() {}
    
    adLoader =
      AdLoader.Builder(context, adUnitId)
        .forNativeAd { ad: NativeAd ->
          ad.setOnPaidEventListener { value ->
            ad.responseInfo?.loadedAdapterResponseInfo?.let { info ->
              onPaid?.invoke(
                PWAdRevenue(info.adSourceName, value.revenue, value.currencyCode)
              )
            }
          }
          val adNetworkName = ad.responseInfo?.loadedAdapterResponseInfo?.adSourceName
          loadCallback(ad, adNetworkName)
        }.withAdListener(adListener)
        .withNativeAdOptions(adOptions)
        .build()
        .apply {
          loadAd(adRequest)
        }
  }
}
