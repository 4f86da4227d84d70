package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.PWAdServerType

/**
 * AnalyticsLogger defines the core interface for logging analytics events throughout the SDK.
 * 
 * Implementations of this interface are responsible for processing and storing all SDK analytics data,
 * including ad lifecycle events, network requests, performance metrics, and session tracking.
 * 
 * The interface uses a standardized event model where all events share common context, given that a
 * request is tied to a particular ad placement on screen, but then can record additional fields specific
 * to each event type.
 *
 * Example usage:
 * ```
 * analyticsLogger.logSessionStart(sessionId)
 * analyticsLogger.logConfigRequest(key)
 * analyticsLogger.logAdRequest(key, adSlotState)
 * ```
 */
interface AnalyticsLogger {

    /** 
     * Used to inject the user ID, publisher ID, app ID and screen orientation into the analytics logger.
     *
     * @param userId Unique identifier for the user
     * @param publisherId Assigned publisher identifier
     * @param appId Assigned application identifier
     * @param screenOrientation Current device orientation as an Android Configuration constant
     */
    fun configureBaseParams(userId: String, publisherId: String, appId: String, screenOrientation: Int)

    /**
     * Sets the country code of the user.
     *
     * @param code Two-letter country code
     */
    fun setCountryCode(code: String)

    /**
     * Sets the screen orientation of the device.
     *
     * @param screenOrientation Current device orientation as an Android Configuration constant
     */
    fun setScreenOrientation(screenOrientation: Int)

    /**
     * Records the start of a new session.
     *
     * @param sessionId Unique identifier for the session
     */
    fun logSessionStart(sessionId: String)

    /**
     * Records the start of a configuration request.
     *
     * @param requestKey Unique identifier for the ad request
     */
    fun logConfigRequest(
        requestKey: AnalyticsRequestKey
    )

    /**
     * Records the completion of a configuration request and whether it succeeded.
     *
     * @param requestKey Unique identifier for the ad request
     * @param success Whether the configuration request succeeded
     */
    fun logConfigResponse(
        requestKey: AnalyticsRequestKey,
        success: Boolean
    )

    /**
     * Records the start of an ad request.
     *
     * @param requestKey Unique identifier for the ad request
     * @param adSlotState Entire set of values containing the ad state at the time of request
     */
    fun logAdRequest(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState
    )

    /**
     * Records the completion of an ad request and whether it succeeded.
     *
     * @param requestKey Unique identifier for the ad request
     * @param adSlotState Entire set of values containing the ad state at the time of response
     * @param success Whether the ad request succeeded
     */
    fun logAdResponse(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        success: Boolean
    )

    /**
     * Logs the timings of an ad load: the duration of each bidder, of the ad network load and
     * of the full ad load.
     *
     * @param requestKey Unique identifier for the ad request
     * @param adSlotState Entire set of values containing the ad state, including the full rendered ad
     * @param bidderDurations Duration of each bidder
     * @param adNetworkAdLoadDuration Duration of the ad network ad load, if known
     * @param fullAdLoadDuration Duration of the full ad load, if known
     */
    fun logAdNetworkAndFullAdLoad(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        bidderDurations: Map<PWAdServerType, Long>,
        adNetworkAdLoadDuration: Long?,
        fullAdLoadDuration: Long?
    )

    /**
     * Logs the time between a fully completed ad load and its impression.
     *
     * @param requestKey Unique identifier for the ad request
     * @param adSlotState Entire set of values containing the ad state at the time of impression
     * @param duration Time elapsed between the full ad load and the impression
     */
    fun logFullAdLoadToImpression(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        duration: Long
    )

    /**
     * Logs an ad impression, capturing revenue data and associated metadata.
     *
     * @param requestKey Unique identifier for the ad request
     * @param adSlotState Entire set of values containing the ad state at the time of impression
     * @param revenue Estimated revenue of the ad
     */
    fun logAdImpression(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        revenue: Double
    )

    /**
     * Logs an ad click by the user, including the current ad state and context.
     *
     * @param requestKey Unique identifier for the ad request
     * @param adSlotState Entire set of values containing the ad state at the time of click
     */
    fun logAdClick(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState
    )
}
