/*
 * Fluent builder that gathers options into one configuration and creates banner or interstitial
 * loaders from it.
 */
package com.melrelix.playwiresdk.loader

import android.app.Activity
import android.content.Context
import com.melrelix.playwiresdk.ads.PMTargeting

class PWAdLoaderBuilder (adUnitName: String) {
  private val configuration = PMAdLoaderConfiguration(adUnitName)

  fun buildBannerAdLoader(context: Context): PMBannerAdLoader {
    // Passes the builder's own configuration rather than a copy, so with calls made afterwards
    // also change this banner loader.
    return PMBannerAdLoader(context, configuration)
  }

  fun buildInterstitialAdLoader(): PMInterstitialAdLoader {
    // Interstitial loaders get a copy, so later builder changes don't reach them.
    return PMInterstitialAdLoader(configuration.copy)
  }

  fun with(successRate: Double): PWAdLoaderBuilder {
    configuration.successRate = successRate

    return this
  }

  fun with(activity: Activity): PWAdLoaderBuilder {
    configuration.activity = activity

    return this
  }

  fun with(targeting: PMTargeting): PWAdLoaderBuilder {
    configuration.targeting = targeting

    return this
  }

  fun with(mock: Boolean): PWAdLoaderBuilder {
    configuration.mock = mock

    return this
  }
}
