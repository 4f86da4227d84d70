/*
 * Sealed result holding either a loaded ad or the error for a failure.
 */
package com.melrelix.playwiresdk.loader

import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.ads.PWAdError

sealed class PWAdResult {
  data class Success(val ad: PWAd) : PWAdResult()
  data class Failure(val error: PWAdError) : PWAdResult()
}
