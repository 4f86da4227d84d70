/*
 * Supplied by the host app: makes a fresh content view, a View implementing
 * PWNativeViewContentView, for each native ad rendered.
 */
package com.melrelix.playwiresdk.ads.view.nativead

interface PWNativeViewFactory {
    fun createAdContentView(): PWNativeViewContentView
}
