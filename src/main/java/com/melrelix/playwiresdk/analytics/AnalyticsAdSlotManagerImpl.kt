/*
 * Times one ad slot's load cycle and forwards request, response, impression and click events to
 * the analytics logger. setAdSlotState must be called first. trackFullAdLoadStart then creates a
 * request key and starts the full-load and impression timers. trackAdNetworkAndFullAdLoadEnd stops
 * the load timers. trackAdLoadToImpression stops the impression timer and saves the key and state
 * for trackAdClick. Any step that finds its key or state missing logs a warning and does nothing
 * else.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.logger.Logger
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.warning
import com.melrelix.playwiresdk.misc.TimeProvider
import com.melrelix.playwiresdk.misc.TimeProviderImpl

class AnalyticsAdSlotManagerImpl(
  private val analyticsLogger: AnalyticsLogger = AnalyticsLoggerImpl.shared,
  private val requestKeyProvider: AnalyticsRequestKeyProvider = AnalyticsRequestKeyProviderImpl.shared,
  private val fullAdRequestTracker: AnalyticsRequestTracker = AnalyticsRequestTrackerImpl(),
  private val adNetworkAdAdRequestTracker: AnalyticsRequestTracker = AnalyticsRequestTrackerImpl(),
  private val bidderRequestTrackers: Map<PWAdServerType, AnalyticsRequestTracker> = mapOf(PWAdServerType.Amazon to AnalyticsRequestTrackerImpl()),
  private val impressionRequestTracker: AnalyticsRequestTracker = AnalyticsRequestTrackerImpl(),
  private val timeProvider: TimeProvider = TimeProviderImpl(),
  private val logger: Logger = LoggerImpl.shared
) : AnalyticsAdSlotManager {
  private var adSlotState: AnalyticsAdSlotState? = null
  
  private var requestKey: AnalyticsRequestKey? = null
  /**
   * Key and state from the last impression, which clicks are logged against. They stay set, so
   * each later click reuses them until the next impression replaces them.
   */
  private var pendingClickParams: Pair<AnalyticsRequestKey, AnalyticsAdSlotState>? = null
  
  override fun setAdSlotState(adSlotState: AnalyticsAdSlotState) {
    this.adSlotState = adSlotState
  }
  
  override fun trackAdClick() {
    val pendingClickParams =
      pendingClickParams ?: return logger.warning("analyticsPendingClickParams", "pendingClickParams is nil")

    val (key, state) = pendingClickParams
    analyticsLogger.logAdClick(
      key,
      state
    )
  }
  
  override fun trackAdLoadToImpression(revenue: Double) {
    val requestKey = requestKey ?: return logger.warning("analyticsRequestKey", "requestKey is nil")
    val adSlotState = adSlotState ?: return logger.warning("analyticsAdSlotState", "adSlotState is nil")
    
    val now = timeProvider.now()
    impressionRequestTracker.trackEnd(now)
    
    analyticsLogger.logAdImpression(requestKey, adSlotState, revenue)
    
    // The impression timer starts in trackFullAdLoadStart, so this duration covers the whole span
    // from request to impression.
    impressionRequestTracker.duration?.let { ms ->
      analyticsLogger.logFullAdLoadToImpression(
        requestKey,
        adSlotState,
        ms
      )
    }
    
    pendingClickParams = requestKey to adSlotState
  }
  
  override fun trackAdNetworkAdLoadStart() {
    val now = timeProvider.now()
    adNetworkAdAdRequestTracker.trackStart(now)
  }
  
  override fun trackAdNetworkAndFullAdLoadEnd(success: Boolean, source: String?) {
    val requestKey = requestKey ?: return logger.warning("analyticsRequestKey", "requestKey is nil")
    // The source is stored before the null check. A null or blank source such as " " becomes
    // "unknown". When no state is set, the copy stays null.
    adSlotState = adSlotState?.copy(demandSource = source?.ifBlank { null } ?: "unknown")
    val adSlotState = adSlotState ?: return logger.warning("analyticsAdSlotState", "adSlotState is nil")
    
    val now = timeProvider.now()
    fullAdRequestTracker.trackEnd(now)
    adNetworkAdAdRequestTracker.trackEnd(now)
    
    analyticsLogger.logAdResponse(
      requestKey,
      adSlotState,
      success
    )
    
    val bidderDurations = bidderRequestTrackers.mapValues { (_, tracker) -> tracker.duration ?: 0 }
    // Only bidders with a recorded duration are reported
    analyticsLogger.logAdNetworkAndFullAdLoad(
      requestKey,
      adSlotState,
      bidderDurations.filterValues { v -> v != 0L },
      adNetworkAdAdRequestTracker.duration,
      fullAdRequestTracker.duration
    )
  }
  
  override fun trackBidderAdLoadEnd(bidderType: PWAdServerType) {
    bidderRequestTrackers[bidderType]?.trackEnd(timeProvider.now())
  }
  
  override fun trackBidderAdLoadStart(bidderType: PWAdServerType) {
    bidderRequestTrackers[bidderType]?.trackStart(timeProvider.now())
  }
  
  override fun trackFullAdLoadStart() {
    // Clearing demandSource keeps the previous cycle's source out of this request's events.
    adSlotState = adSlotState?.copy(
      demandSource = null
    )
    val adSlotState = adSlotState ?: return logger.warning("analyticsAdSlotState", "adSlotState is nil")
    
    // Each full load gets a new key that groups its events. Clicks keep using the older key until
    // the next impression.
    requestKey = requestKeyProvider.newRequestKey()
    
    val now = timeProvider.now()
    fullAdRequestTracker.trackStart(now)
    impressionRequestTracker.trackStart(now)
    
    requestKey?.let { k ->
      analyticsLogger.logAdRequest(k, adSlotState)
    }
  }
  
  override fun trackRefresh() {
    val adSlotState = adSlotState ?: return logger.warning("analyticsAdSlotState", "adSlotState is nil")
    
    // Each call adds one to refreshCount, so 2 becomes 3, on a copy that replaces the stored
    // state.
    this.adSlotState = adSlotState.copy(
      refreshCount = adSlotState.refreshCount + 1
    )
  }
}
