/*
 * Contract for native ad loaders. The request and listener are typed Any?, so implementations cast
 * them. The default onImpression and onClick getters return null, and their setters discard
 * values.
 */
package com.melrelix.playwiresdk.ads.view.nativead

import android.content.Context
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.PWAdRevenue

interface PWNativeViewLoaderInterface {
  var onImpression: (() -> Unit)?
    get() = null
    set(value) {}
  var onClick: (() -> Unit)?
    get() = null
    set(value) {}
  
  fun destroy() {}
  
  fun load(
    context: Context,
    adUnitId: String,
    request: Any?,
    listener: Any?,
    onPaid: ((PWAdRevenue) -> Unit)?,
    onFailed: ((PWAdError) -> Unit)?,
    loadCallback: (Any, String?) -> Unit
  )
}
