/*
 * Builds analytics events as flat key-value maps and hands them to an AnalyticsClient.
 * configureBaseParams stores device, app and publisher fields in baseParams. Each log method
 * copies that map through createEvent, adds event-specific keys with the chained MutableMap
 * extensions, and wraps the result in an AnalyticsEvent. Only the logger and benchmark events
 * carry the session sampling ticket. The user id and ad-tracking flag are kept outside baseParams
 * and are read when each event is built, so configureBaseParams should run before logging or
 * events carry only their event-specific keys.
 */
package com.melrelix.playwiresdk.analytics

import android.app.Application
import android.os.Build
import android.content.res.Resources
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.extensions.getScreenOrientationString
import com.melrelix.playwiresdk.extensions.versionName
import com.melrelix.playwiresdk.misc.AdTrackingDetector
import com.melrelix.playwiresdk.misc.AdTrackingDetectorImpl
import com.melrelix.playwiresdk.misc.UUIDUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The default constructor arguments use the shared client and RallavelSDK.app; the `!!` throws if
 * the app is still null when this default is evaluated. Callers can pass their own client,
 * detector and scope instead.
 */
internal class AnalyticsLoggerImpl(
    private val application: Application = RallavelSDK.app!!,
    private val client: AnalyticsClient = AnalyticsClientImpl.shared,
    private val adTrackingDetector: AdTrackingDetector = AdTrackingDetectorImpl(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
) : AnalyticsLogger {
    @Volatile
    private var baseParams: Map<String, Any?> = emptyMap()

    /**
     * Empty until configureBaseParams runs; it reaches events only through addUserParams.
     */
    private var userId = ""

    /**
     * Stays false until the coroutine launched in configureBaseParams finishes, so events built
     * before then report has_idfa as false.
     */
    private var hasIdfa = false

    override fun configureBaseParams(
        userId: String,
        publisherId: String,
        appId: String,
        screenOrientation: Int,
    ) {
        // Read from the system Resources rather than the application's, giving the device screen
        // size in pixels and its density.
        val displayMetrics = Resources.getSystem().displayMetrics

        this.userId = userId

        // `+` keeps keys already present, such as "country", and overwrites keys of the same name,
        // so a repeat call refreshes device fields without losing them. The trim drops the
        // trailing space when Build.MODEL is empty.
        baseParams =
            baseParams +
                mapOf(
                    "publisher_id" to publisherId,
                    "app_id" to appId,
                    "os_name" to "android",
                    "os_version" to Build.VERSION.RELEASE,
                    "device_type" to getDeviceType(),
                    "device_model" to "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
                    "sdk_name" to "rallavel",
                    "sdk_version" to "13.1.0",
                    "screen_width" to displayMetrics.widthPixels,
                    "screen_height" to displayMetrics.heightPixels,
                    "screen_scale" to displayMetrics.density,
                    "screen_orientation" to getScreenOrientationString(screenOrientation),
                    "app_bundle_id" to application.packageName,
                    "app_version" to application.versionName,
                )

        // Runs asynchronously on the scope's dispatcher (main by default), so this method returns
        // before hasIdfa is updated.
        scope.launch {
            hasIdfa = adTrackingDetector.isTrackingEnabled()
        }
    }

    /**
     * Adds or replaces "country"; later configureBaseParams calls merge into the map, so the value
     * survives them.
     */
    override fun setCountryCode(code: String) {
        baseParams =
            baseParams +
                mapOf(
                    "country" to code,
                )
    }

    /**
     * Replaces only the orientation entry, for orientation changes after configuration.
     */
    override fun setScreenOrientation(screenOrientation: Int) {
        baseParams =
            baseParams +
                mapOf(
                    "screen_orientation" to getScreenOrientationString(screenOrientation),
                )
    }

    /**
     * The event id is the session id itself rather than a generated prefixed id, and no request
     * fields are added.
     */
    override fun logSessionStart(sessionId: String) {
        val event =
            createEvent("ramp_sessions")
                .add("id", sessionId)
                .addUserParams()
                .toAnalyticsEvent()

        client.log(listOf(event))
    }

    override fun logAdClick(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
    ) {
        val event =
            createEvent("ad_click")
                .addId("app_click")
                .addUserParams()
                .addRequestKey(requestKey)
                .addAdSlotState(adSlotState)
                .toAnalyticsEvent()

        client.log(listOf(event))
    }

    override fun logAdImpression(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        revenue: Double,
    ) {
        // Revenue is stored under "cpm" exactly as passed, with no scaling.
        val event =
            createEvent("ad_impressions")
                .addId("app_impression")
                .addUserParams()
                .addRequestKey(requestKey)
                .addAdSlotState(adSlotState)
                .add("cpm", revenue)
                .toAnalyticsEvent()

        client.log(listOf(event))
    }

    override fun logAdRequest(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
    ) {
        // Unlike the other ad events, the request id goes under "id" and addRequestKey is not
        // used, so this event has no "request_id" key.
        val event =
            createEvent("ad_request")
                .add("id", requestKey.requestId)
                .add("ramp_session_id", requestKey.sessionId)
                .addUserParams()
                .addAdSlotState(adSlotState)
                .toAnalyticsEvent()

        client.log(listOf(event))
    }

    override fun logAdResponse(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        success: Boolean,
    ) {
        val event =
            createEvent("ad_response")
                .addId("app_ad_response")
                .addUserParams()
                .addRequestKey(requestKey)
                .addAdSlotState(adSlotState)
                .add("success", success)
                .toAnalyticsEvent()

        client.log(listOf(event))
    }

    override fun logConfigRequest(requestKey: AnalyticsRequestKey) {
        // Both config events share the "loggers" type and differ by "name". The payload is nested
        // under log.data, which is empty for the request.
        val event =
            createEvent("loggers")
                .addId("app_loggers")
                .add("level", "INFO")
                .add("name", "config_request")
                .addUserParams()
                .addRequestKey(requestKey)
                .add("log", mapOf("data" to emptyMap<String, Any>()))
                .toAnalyticsEvent(samplingTicket = requestKey.sessionSamplingTicket)

        client.log(listOf(event))
    }

    override fun logConfigResponse(
        requestKey: AnalyticsRequestKey,
        success: Boolean,
    ) {
        // Here success sits inside log.data, not at the top level as in ad_response.
        val event =
            createEvent("loggers")
                .addId("app_loggers")
                .add("level", "INFO")
                .add("name", "config_response")
                .addUserParams()
                .addRequestKey(requestKey)
                .add("log", mapOf("data" to mapOf("success" to success)))
                .toAnalyticsEvent(samplingTicket = requestKey.sessionSamplingTicket)

        client.log(listOf(event))
    }

    override fun logAdNetworkAndFullAdLoad(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        bidderDurations: Map<PWAdServerType, Long>,
        adNetworkAdLoadDuration: Long?,
        fullAdLoadDuration: Long?,
    ) {
        // Events are sent in one client.log call, ordered bidder benchmarks, then ad network load,
        // then full load. With an empty map and both durations null, log receives an empty list.
        val events = mutableListOf<AnalyticsEvent>()
        events += createBidderEvents(requestKey, adSlotState, bidderDurations)

        // A null duration means nothing was measured, so that benchmark is skipped rather than
        // sent with a placeholder.
        if (adNetworkAdLoadDuration != null) {
            events += createAdNetworkAdLoadEvent(requestKey, adSlotState, adNetworkAdLoadDuration)
        }

        if (fullAdLoadDuration != null) {
            events += createFullAdLoadEvent(requestKey, adSlotState, fullAdLoadDuration)
        }

        client.log(events)
    }

    override fun logFullAdLoadToImpression(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        duration: Long,
    ) {
        // The duration and alias are added before the user and request fields. Because each key is
        // put only once, the order of the chained calls does not change the result.
        val event =
            createEvent("benchmarks")
                .addId("app_benchmark")
                .addEventName("benchmark_fullAdLoadToImpressionTime")
                .addDuration(duration)
                .addAdUnitAlias(adSlotState.adUnitAlias)
                .addUserParams()
                .addRequestKey(requestKey)
                .toAnalyticsEvent(samplingTicket = requestKey.sessionSamplingTicket)

        client.log(listOf(event))
    }

    /**
     * Locale.ROOT keeps the digits ASCII whatever the device locale, and the UTC zone makes
     * timestamps independent of the device time zone. Property initializers run in order at
     * construction, so this is set before any event can be created.
     */
    private val dateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

    private fun createAdNetworkAdLoadEvent(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        duration: Long,
    ): AnalyticsEvent {
        // A null network type falls back to "bidding", giving the event name
        // "benchmark_biddingAdRequestTime". Otherwise the type's serverName is inserted into the
        // same pattern.
        val networkTypeName = adSlotState.adNetworkType?.serverName ?: "bidding"

        return createEvent("benchmarks")
            .addId("app_benchmark")
            .addEventName("benchmark_${networkTypeName}AdRequestTime")
            .addUserParams()
            .addRequestKey(requestKey)
            .addAdUnitAlias(adSlotState.adUnitAlias)
            .addDuration(duration)
            .toAnalyticsEvent(samplingTicket = requestKey.sessionSamplingTicket)
    }

    private fun createFullAdLoadEvent(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        duration: Long,
    ): AnalyticsEvent =
        createEvent("benchmarks")
            .addId("app_benchmark")
            .addEventName("benchmark_fullAdRequestTime")
            .addUserParams()
            .addRequestKey(requestKey)
            .addAdUnitAlias(adSlotState.adUnitAlias)
            .addDuration(duration)
            .toAnalyticsEvent(samplingTicket = requestKey.sessionSamplingTicket)

    /**
     * One benchmark event per map entry, in the map's iteration order; an empty map yields an
     * empty list.
     */
    private fun createBidderEvents(
        requestKey: AnalyticsRequestKey,
        adSlotState: AnalyticsAdSlotState,
        bidderDurations: Map<PWAdServerType, Long>,
    ): List<AnalyticsEvent> =
        bidderDurations.map { (adServerType, duration) ->
            val bidderName =
                when (adServerType) {
                    // `when` is used as an expression here, so it must cover every PWAdServerType.
                    // A new constant without a branch fails to compile.
                    PWAdServerType.Amazon -> "amz"
                }

            createEvent("benchmarks")
                .addId("app_benchmark")
                .addEventName("benchmark_${bidderName}AdRequestTime")
                .addUserParams()
                .addRequestKey(requestKey)
                .addAdUnitAlias(adSlotState.adUnitAlias)
                .addDuration(duration)
                .toAnalyticsEvent(samplingTicket = requestKey.sessionSamplingTicket)
        }

    /**
     * Uses the smallest width, so rotating the device does not change the result.
     */
    private fun getDeviceType(): String {
        val smallestScreenWidthDp = application.resources.configuration.smallestScreenWidthDp
        return when {
            // 0 is Configuration's value for an undefined smallest width.
            smallestScreenWidthDp == 0 -> "unknown"
            // For example, 411 gives "phone", while both 600 and 800 give "tablet".
            smallestScreenWidthDp >= 600 -> "tablet"
            else -> "phone"
        }
    }

    /**
     * toMutableMap copies the base map, so per-event keys never reach baseParams or other events.
     * The timestamp is the moment the event is built, not when it is sent.
     */
    private fun createEvent(type: String) =
        baseParams
            .toMutableMap()
            .add("event_type", type)
            .add("timestamp", dateFormat.format(Date()))

    /**
     * Each call generates a new id from the given prefix.
     */
    private fun MutableMap<String, Any?>.addId(namePrefix: String) = add("id", UUIDUtils.prefixed(namePrefix))

    private fun MutableMap<String, Any?>.addEventName(eventName: String) = add("event_name", eventName)

    /**
     * Reads userId and hasIdfa at build time, so values changed later do not affect events already
     * built.
     */
    private fun MutableMap<String, Any?>.addUserParams() =
        add("uuid", userId)
            .add("has_idfa", hasIdfa)

    private fun MutableMap<String, Any?>.addRequestKey(requestKey: AnalyticsRequestKey) =
        add("request_id", requestKey.requestId)
            .add("ramp_session_id", requestKey.sessionId)

    private fun MutableMap<String, Any?>.addAdUnitAlias(adUnitAlias: String) = add("ad_unit_alias", adUnitAlias)

    private fun MutableMap<String, Any?>.addDuration(duration: Long) = add("duration", duration)

    /**
     * A null network type is recorded as "bidding". demand_source is checked first because add
     * accepts only non-null values, so the key is left out when there is no source.
     */
    private fun MutableMap<String, Any?>.addAdSlotState(adSlotState: AnalyticsAdSlotState) =
        addAdUnitAlias(adSlotState.adUnitAlias)
            .add("network_type", adSlotState.adNetworkType?.serverName ?: "bidding")
            .add("ad_format", adSlotState.adMode.string)
            .add("size", adSlotState.adSize.toString())
            .add("refresh_cnt", adSlotState.refreshCount)
            .add("refresh_int", adSlotState.refreshInterval)
            .apply {
                if (adSlotState.demandSource != null) {
                    add("demand_source", adSlotState.demandSource)
                }
            }

    /**
     * Events built without an explicit ticket get null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun MutableMap<String, Any?>.toAnalyticsEvent(samplingTicket: Double? = null): AnalyticsEvent =
        AnalyticsEvent(this as Map<String, Any>, samplingTicket)

    /**
     * The value parameter is non-null Any, so callers must filter out nulls themselves. put
     * overwrites an existing key, and returning the same map allows chaining.
     */
    private fun MutableMap<String, Any?>.add(
        key: String,
        value: Any,
    ): MutableMap<String, Any?> {
        put(key, value)
        return this
    }

    companion object {
        /**
         * The instance is created on first access using the default constructor, so
         * RallavelSDK.app must be set before then. Kotlin's lazy initialization is synchronized by
         * default.
         */
        val shared: AnalyticsLogger by lazy { AnalyticsLoggerImpl() }
    }
}
