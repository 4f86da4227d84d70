/*
 * Provides a stateless singleton that hands each WebView straight to the Google Mobile Ads SDK,
 * adding no checks or work of its own.
 */
package com.melrelix.playwiresdk

import android.webkit.WebView

import com.google.android.gms.ads.MobileAds

/**
 * Default implementation of [PWWebViewRegistering].
 *
 * Registers WebViews using Google Mobile Ads SDK's [MobileAds.registerWebView].
 *
 * @see PWWebViewRegistering
 */
object DefaultWebViewRegistrar : PWWebViewRegistering {
    override fun registerWebView(webView: WebView) {
        MobileAds.registerWebView(webView)
    }
}
