/*
 * Loads a full-screen ad once per call, converting the filling network with asInterstitial and
 * passing null straight through, with no refresh state kept.
 */
package com.melrelix.playwiresdk.loader

import android.content.Context
import com.melrelix.playwiresdk.ads.fullscreen.PMFullScreenAd

class PMInterstitialAdLoader internal constructor (configuration: PMAdLoaderConfiguration) : PMAdLoader(configuration) {
  fun load(context: Context, onAdResult: (PMFullScreenAd?) -> Unit) {
    super.load(context) {
      if (it == null)
        onAdResult(null)
      else
        onAdResult(it.asInterstitial(this))
    }
  }
}
