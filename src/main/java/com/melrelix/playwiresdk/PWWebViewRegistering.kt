/*
 * Lets a component register a WebView it is handed.
 */
package com.melrelix.playwiresdk

import android.webkit.WebView

interface PWWebViewRegistering {
    fun registerWebView(webView: WebView)
}
