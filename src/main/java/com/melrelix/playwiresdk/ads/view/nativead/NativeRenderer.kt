/*
 * Contract for drawing one network's loaded native ad into the native view's container, through
 * a content view that the factory makes. destroy releases whatever the last render holds.
 */
package com.melrelix.playwiresdk.ads.view.nativead

import android.view.ViewGroup

internal interface NativeRenderer {
    fun destroy()

    fun render(container: ViewGroup, ad: Any, factory: PWNativeViewFactory, nativeView: PWNativeView)
}
