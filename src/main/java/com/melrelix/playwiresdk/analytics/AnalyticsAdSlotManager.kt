/*
 * Per-slot analytics hooks called over an ad load's life: request start, bidder and ad network
 * timing, response, impression, click and refresh.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.PWAdServerType

interface AnalyticsAdSlotManager {
  fun setAdSlotState(adSlotState: AnalyticsAdSlotState)
  fun trackAdClick()
  fun trackAdLoadToImpression(revenue: Double)
  fun trackAdNetworkAdLoadStart()
  fun trackAdNetworkAndFullAdLoadEnd(success: Boolean, source: String? = null)
  fun trackBidderAdLoadEnd(bidderType: PWAdServerType)
  fun trackBidderAdLoadStart(bidderType: PWAdServerType)
  fun trackFullAdLoadStart()
  fun trackRefresh()
}
