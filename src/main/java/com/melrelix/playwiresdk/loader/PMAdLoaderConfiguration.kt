/*
 * Holds the per-loader options set through the builder: unit name, activity, success rate,
 * targeting and mock flag.
 */
package com.melrelix.playwiresdk.loader

import android.app.Activity
import com.melrelix.playwiresdk.ads.PMTargeting

class PMAdLoaderConfiguration internal constructor(val adUnitName: String) {
  var activity: Activity? = null

  var successRate = 1.0

  var targeting: PMTargeting? = null

  var mock = false

  /**
   * Shallow copy, so activity and targeting still point to the same objects as the original's.
   */
  val copy: PMAdLoaderConfiguration get() {
    val copy = PMAdLoaderConfiguration(adUnitName)

    copy.activity = this.activity
    copy.successRate = this.successRate
    copy.targeting = this.targeting
    copy.mock = this.mock

    return copy
  }
}
