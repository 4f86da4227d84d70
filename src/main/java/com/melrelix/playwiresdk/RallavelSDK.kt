/*
 * Singleton that drives SDK start-up and holds the shared state the ad, bidding and consent code
 * reads afterwards. A call to start or initialize runs a coroutine on the main dispatcher. That
 * coroutine fills in the analytics dependencies, checks and advances initializationState, runs
 * consent, loads the remote config and registers bidder networks for its server configs. It then
 * hands off to SDKInitializer and finally applies the mute state. The loaded config, the bidder
 * factory registry and the mediator list are exposed to other components through small adapter
 * objects that forward to this object's methods. reset clears the config and state so start can
 * run again, but keeps registered mediators and bidders.
 *
 * Provides a process-wide coroutine scope on the default dispatcher, and a launch helper for it.
 */
package com.melrelix.playwiresdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.webkit.WebView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.PWTargeting
import com.melrelix.playwiresdk.analytics.AnalyticsClient
import com.melrelix.playwiresdk.analytics.AnalyticsClientImpl
import com.melrelix.playwiresdk.analytics.AnalyticsLogger
import com.melrelix.playwiresdk.analytics.AnalyticsLoggerImpl
import com.melrelix.playwiresdk.analytics.AnalyticsRequestKey
import com.melrelix.playwiresdk.analytics.AnalyticsRequestKeyProvider
import com.melrelix.playwiresdk.analytics.AnalyticsRequestKeyProviderImpl
import com.melrelix.playwiresdk.analytics.AnalyticsSessionManager
import com.melrelix.playwiresdk.analytics.AnalyticsSessionManagerImpl
import com.melrelix.playwiresdk.config.PWAnalyticsSettings
import com.melrelix.playwiresdk.config.PWConfigFileMetadata
import com.melrelix.playwiresdk.config.PWConfigLoader
import com.melrelix.playwiresdk.config.PWConfigResponse
import com.melrelix.playwiresdk.consent.PWUMPDebug
import com.melrelix.playwiresdk.consent.PWUMPManager
import com.melrelix.playwiresdk.consent.PWUMPManagerImpl
import com.melrelix.playwiresdk.extensions.orientation
import com.melrelix.playwiresdk.headerbidding.PWAdBidder
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import com.melrelix.playwiresdk.headerbidding.PWAdNetworkRegistrationService
import com.melrelix.playwiresdk.init.AdNetworkRegistry
import com.melrelix.playwiresdk.init.InitializationState
import com.melrelix.playwiresdk.init.InitializationStateProviderInterface
import com.melrelix.playwiresdk.init.PWInitError
import com.melrelix.playwiresdk.init.SDKInitializer
import com.melrelix.playwiresdk.logger.LogLevel
import com.melrelix.playwiresdk.logger.LogWriter
import com.melrelix.playwiresdk.logger.Logger
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.mediation.PWAdMediator
import com.melrelix.playwiresdk.misc.CurrentActivityTracker
import com.melrelix.playwiresdk.networks.applovin.PWAppLovinAdNetwork
import com.melrelix.playwiresdk.networks.gam.PWGAMAdNetwork
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Because of the supervisor job, a failing child coroutine does not cancel its siblings or the
 * scope.
 */
val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

/**
 * Forwards to scope.launch with the same defaults.
 */
fun launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job = scope.launch(context, start, block = block)



/**
 * The main Rallavel SDK class that manages initialization, ad networks, and configuration.
 * This is a singleton object that provides centralized control over the SDK's functionality.
 *
 * Example usage:
 * ```
 * // Initialize the SDK with your publisher ID and app ID
 * RallavelSDK.initialize(
 *     publisherId = "pub_123",
 *     appId = "app_456",
 *     activity = activity
 * ) {
 *     // Handle initialization complete
 * }
 *
 * // Register a WebView for ad measurement
 * RallavelSDK.registerWebView(myWebView)
 * ```
 */
object RallavelSDK {

    /**
     * When true, runCmp puts the UMP manager into debug mode (reset info, forced EEA location) and
     * configureTesting adds app_test_ad=true targeting to every request passed through
     * configureRequestBuilder; it must be set before start for the consent part to apply.
     */
    var test: Boolean = false
    /**
     * Filled only by setMediatorClassForMediatorType, with each instance already initialized; read
     * by setupMutedState and configureRequestBuilder. Nothing prevents duplicates, so registering
     * twice yields two instances that both configure every request.
     */
    private var mediators: MutableList<PWAdMediator> = mutableListOf()

    /**
     * These four stay null until the private start assigns the shared implementations; values
     * assigned before start are kept because each is replaced only when null.
     */
    internal var analyticsClient: AnalyticsClient? = null
    internal var analyticsLogger: AnalyticsLogger? = null
    internal var analyticsSessionManager: AnalyticsSessionManager? = null
    internal var analyticsRequestKeyProvider: AnalyticsRequestKeyProvider? = null
    val targeting = PWTargeting()


    /**
     * Starts true and changes only through setMuted, so ads start muted unless the app opts out.
     */
    var isMuted = true
        private set

    /**
     * Set by start from the activity's application context and cleared by reset;
     * isPrivacyOptionsRequired returns false while it is null.
     */
    internal var app: Application? = null

    /**
     * Exposes ad unit, server config and bidder lookups to header-bidding code by forwarding to
     * this object, so those callers see whatever config is loaded at call time.
     */
    internal val asPWAdUnitConfigurationProviderInterface = object: PWAdConfigurationProviderInterface{
        override fun adUnitAt(name: String): PWAdUnit? {
            return this@RallavelSDK.adUnitAt(name)
        }

        override fun getBidderForServerType(serverType: PWAdServerType): PWAdBidder? {
            return this@RallavelSDK.getBidderForServerType(serverType)
        }

        override fun serverConfigAt(name: String): PWAdServerConfig? {
            return this@RallavelSDK.serverConfigAt(name)
        }
    }
    /**
     * Lets other components register mediators and have requests configured without a direct
     * reference to this object.
     */
    internal val asPWAdMediatorsProviderInterface = object: PWAdMediatorsProviderInterface {
        override fun configureRequestBuilder(requestBuilder: AdManagerAdRequest.Builder) {
            this@RallavelSDK.configureRequestBuilder(requestBuilder)
        }

        override fun setMediatorClassForMediatorType(factory: () -> PWAdMediator) {
            this@RallavelSDK.setMediatorClassForMediatorType(factory)
        }
    }
    internal val asPWAdNetworkProviderInterface = object: PWAdNetworkProviderInterface {
        /**
         * This is where we have a way to determine whether an Ad Network is included in the SDK and loadable
         */
        override fun getAdNetworkForType(type: PWAdNetworkType): PWAdNetwork? {
            // Each call builds a new network instance; the when covers every enum entry, so each
            // type maps to a network.
            return when(type){
                PWAdNetworkType.GAM -> PWGAMAdNetwork()
                PWAdNetworkType.APP_LOVIN -> PWAppLovinAdNetwork()
            }
        }

        override fun getAvailableAdNetworks(): List<PWAdNetwork> {
            // Yields one new network per PWAdNetworkType entry, in the enum's declaration order.
            return PWAdNetworkType.entries.mapNotNull { getAdNetworkForType(it) }

        }
    }
    /**
     * Reports the live initializationState, so callers holding this adapter see later transitions.
     */
    internal val asInitializationStateProviderInterface = object: InitializationStateProviderInterface {
        override fun getInitializationState(): InitializationState {
            return this@RallavelSDK.initializationState
        }
    }


    /**
     * If assigned before start, initializeConfig uses it; otherwise a new loader is created for
     * that call and not stored here. reset sets it back to null.
     */
    internal var configLoader: PWConfigLoader? = null

    internal var logger: Logger = LoggerImpl.shared

    //the current state of the SDK initialization, determines whether the SDK is ready to be used to load/show ads/bids
    internal var initializationState : InitializationState = InitializationState.IDLE
        /**
         * Moves IDLE to INITIALIZING to READY or FAILED only inside the private start, and reset
         * returns it to IDLE. FAILED is not rejected by start, so a failed initialization can be
         * retried.
         */
        private set

    //the current CMP Type
    var cmp: PWCMPType = PWCMPType.GoogleUmp

    /**
     * registerWebView delegates to this registrar; it is replaceable internally and defaults to
     * DefaultWebViewRegistrar.
     */
    internal var webViewRegistrar: PWWebViewRegistering = DefaultWebViewRegistrar

    /**
     * Assigned by initializeSDK once the config loads; until then adUnitAt and serverConfigAt
     * return null.
     */
    internal var config: PWConfig? = null


    /**
     * Copied from SDKInitializer after its initialize returns; reset does not clear it.
     */
    internal var isRallavelMobileInitialized: Boolean = false
        private set
    /**
     * Bidder factories keyed by server type; registering the same type again replaces the previous
     * factory.
     */
    private val registry: MutableMap<PWAdServerType, () -> PWAdBidder> = mutableMapOf()

    //consent manager used when the CMP type is GoogleUmp
    internal var umpManager: PWUMPManager = PWUMPManagerImpl()


    /**
     * Reset the SDK's state.
     * Clears the config loader, configuration, session manager and app,
     * and resets the CMP type and the initialization state.
     */
    internal fun reset() {
        // Only these fields are cleared; mediators, the bidder registry, the analytics client,
        // logger and key provider, isMuted and isRallavelMobileInitialized survive a reset.
        configLoader = null
        config = null
        analyticsSessionManager = null
        cmp = PWCMPType.GoogleUmp
        app = null
        initializationState = InitializationState.IDLE
    }

    /**
     * Splits appId on ':' into two parts, e.g. "abc:xyz" gives "abc" and "xyz", "abc" gives "abc"
     * and "config", and "a:b:c" gives "a" and "b" with the rest ignored.
     */
    private fun constructConfigFileMetadata(bundle: Bundle, publisherId: String, appId: String): PWConfigFileMetadata {
        val appIdParts = appId.split(":")
        val appIdFirst = try {
            appIdParts[0]
        } catch (e: IndexOutOfBoundsException) { "" }
        val version = try {
            appIdParts[1]
        } catch (e: IndexOutOfBoundsException) { Constants.InitConfigVersionDefault }
        // Reads InitRampEnvironment from the manifest metadata and upper-cases its first character
        // to match the enum name, e.g. "production" becomes "Production"; a missing value or one
        // matching no entry falls back to Production.
        val rampEnvStr = bundle.getString(Constants.InitRampEnvironmentKey) ?: ""
        val rampEnv = if (rampEnvStr.isNotEmpty()) {
            rampEnvStr[0].uppercase() + rampEnvStr.substring(1)
        } else {
            ""
        }
        val rampEnvironment = try {
            PWConfigFileMetadata.RampEnvironment.valueOf(rampEnv)
        } catch (_: Exception) {
            PWConfigFileMetadata.RampEnvironment.Production // Fallback to Production
        }
        return PWConfigFileMetadata(
            publisherId,
            appIdFirst,
            version,
            rampEnvironment
        )
    }

    /**
     * Logs the config request, loads the config and applies its analytics settings. It records the
     * country code from the first hw-country-code header value, then logs success. On any failure
     * it applies the automatic analytics settings, logs a failed response and rethrows, so start
     * marks initialization FAILED.
     */
    private suspend fun initializeConfig(context: Context, bundle: Bundle, publisherId: String, appId: String, requestKey: AnalyticsRequestKey): PWConfig {

        val configFileMetadata = constructConfigFileMetadata(bundle, publisherId, appId)
        val configLoader = configLoader ?: PWConfigLoader.create(context, configFileMetadata)

        analyticsLogger?.logConfigRequest(requestKey)
        try {
            val configResponse: PWConfigResponse = configLoader.loadConfig()
            // A config without analytics settings falls back to PWAnalyticsSettings.auto.
            analyticsClient?.setAnalyticsSettings(configResponse.config.analytics ?: PWAnalyticsSettings.auto)
            (configResponse.headers?.get("hw-country-code")?.firstOrNull())?.let { countryCode ->
                analyticsLogger?.setCountryCode(countryCode)
            }
            analyticsLogger?.logConfigResponse(requestKey, true)
            return configResponse.config
        } catch (e: Exception) {
            analyticsClient?.setAnalyticsSettings(PWAnalyticsSettings.auto)
            analyticsLogger?.logConfigResponse(requestKey, false)
            throw(e)
        }
    }

    /**
     * The order matters: consent is requested before any config request, and base analytics
     * parameters are set before the request key is created. The !! uses rely on the private start
     * having assigned the session manager and key provider first. Any exception here reaches
     * start, which marks the state FAILED.
     */
    private suspend fun initializeSDK(activity: Activity, publisherId: String, appId: String) {
        AdNetworkRegistry().registerAdNetworks()

        val context = activity.applicationContext
        // Application-level manifest metadata, from which constructConfigFileMetadata reads the
        // ramp environment.
        val metaData = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA).metaData
        // Suspends until the consent flow calls back, so nothing below runs before consent is
        // resolved.
        runCmp(activity)
        analyticsLogger?.configureBaseParams(analyticsSessionManager!!.userId, publisherId, appId, context.orientation)
        val requestKey = analyticsRequestKeyProvider!!.newRequestKey()
        val config = initializeConfig(context, metaData, publisherId, appId, requestKey)
        this.config = config
        // Registers a bidder network for each server config in the freshly loaded config before
        // SDKInitializer runs.
        configureNetworks(activity, config)

        val sdkInitializer = SDKInitializer()
        sdkInitializer.initialize(publisherId,appId, config, activity)

        isRallavelMobileInitialized = sdkInitializer.isRallavelMobileInitialized
    }

    /**
     * Runs entirely on the main dispatcher, so state checks and updates happen on one thread. The
     * tracker registration and analytics defaults run before the state check, so they also happen
     * on calls that are then rejected.
     */
    private suspend fun start(publisherId: String, appId: String, activity: Activity) {
        withContext(Dispatchers.Main) {
            app = activity.applicationContext as Application
            CurrentActivityTracker.register(app!!)

            if (analyticsClient == null) {
                analyticsClient = AnalyticsClientImpl.shared
            }
            if (analyticsLogger == null) {
                analyticsLogger = AnalyticsLoggerImpl.shared
            }
            if (analyticsSessionManager == null) {
                analyticsSessionManager = AnalyticsSessionManagerImpl.shared
            }
            if (analyticsRequestKeyProvider == null) {
                analyticsRequestKeyProvider = AnalyticsRequestKeyProviderImpl.shared
            }

            // A second start after success or while one is in progress fails with a specific
            // PWInitError rather than re-initializing.
            if (initializationState == InitializationState.READY) {
                logger.error("SDKInit", "SDK already initialized")
                throw PWInitError.InitDone()
            }
            if (initializationState == InitializationState.INITIALIZING) {
                logger.error("SDKInit", "Initialization in progress")
                throw PWInitError.InitStarted()
            }
            // Set before the first suspension so a concurrent start, resumed on the main thread
            // meanwhile, sees INITIALIZING and throws InitStarted.
            initializationState = InitializationState.INITIALIZING
            try {
                initializeSDK(activity, publisherId, appId)
                initializationState = InitializationState.READY
                // Runs after READY is set because setupMutedState does nothing in any other state;
                // this applies a setMuted value given before initialization.
                setupMutedState(activity)
            } catch (e: Exception) {
                initializationState = InitializationState.FAILED
                logger.error("SDKInit", "Initialization failed")
                // Wraps other exceptions in InitFailed so the callback-based start, which catches
                // only PWInitError, receives them.
                throw if (e is PWInitError) e else PWInitError.InitFailed(e)
            }
        }
    }

    /**
     * Initialize the Rallavel SDK with a callback.
     * @param publisherId Your publisher ID.
     * @param appId Your app ID.
     * @param activity The current activity.
     * @param callback A callback invoked upon completion. The boolean indicates success/failure.
     */
    fun start(publisherId: String, appId: String, activity: Activity, callback: PWInitCallback) {
        // Launches the suspend start and reports to the callback: true with null on success, or
        // false with the PWInitError from a rejected or failed start.
        scope.launch(Dispatchers.Main) {
            try {
                start(publisherId, appId, activity)
                callback.onComplete(true, null)
            } catch (e: PWInitError) {
                callback.onComplete(false, e)
            }
        }
    }

    /**
     * Get a PWAdBidder instance for a given server type, if one has been registered.
     * @param serverType The PWAdServerType to query.
     * @return A PWAdBidder instance if configured, or null otherwise.
     */
    internal fun getBidderForServerType(serverType: PWAdServerType): PWAdBidder? {
        // Invokes the registered factory on every call, so callers get whatever the factory
        // returns each time; null if no factory is registered for that type.
        return registry[serverType]?.invoke()
    }

    /**
     * Pushes isMuted to MobileAds and to every mediator, but only once READY; earlier calls just
     * leave isMuted to be applied at the end of start.
     */
    internal fun setupMutedState(context: Context) {
        if (initializationState == InitializationState.READY) {
            MobileAds.setAppMuted(isMuted)
            mediators.forEach {
                it.setStartMuted(isMuted, context)
            }
        }
    }

    /**
     * A config with no server configs registers nothing.
     */
    private fun configureNetworks(context: Context, config: PWConfig) {
        config.serverConfigs?.forEach {
            PWAdNetworkRegistrationService.registerBidderNetwork(
                context,
                it
            )
        }
    }

    /**
     * Registers a class that conforms to PWAdMediator to be used at the ad mediation level.
     * This would typically be an adapter for various embedded ad SDKs.
     *
     * @param factory A closure that returns the PWAdMediator instance to initialize and register.
     */
    internal fun setMediatorClassForMediatorType(factory: () -> PWAdMediator) {
        // The factory is invoked and the mediator initialized immediately, before it joins the
        // list, so only initialized mediators ever receive muting or request configuration.
        val mediatorInstance = factory.invoke()
        mediatorInstance.initialize()
        mediators.add(mediatorInstance)
    }

    /**
     * Registers a factory closure to provide a PWAdBidder instance for a specific server type.
     * This would typically be an SDK that can bid to be rendered in multiple Ad SDKs.
     * @param serverType The PWAdServerType to associate with the bidder factory.
     * @param factory A closure that returns a PWAdBidder instance.
     */
    internal fun setBidderClassForServerType(serverType: PWAdServerType, factory: () -> PWAdBidder) {
        // Replaces any factory previously registered for this server type.
        registry[serverType] = factory
    }

    /**
     * Get the configuration for a specific ad unit by name.
     * @param name The name of the ad unit to retrieve.
     * @return The PWAdUnit configuration if found, or null otherwise.
     */
    internal fun adUnitAt(name: String): PWAdUnit? {
        // Returns the first ad unit with a matching name, so later duplicates are never found.
        return config?.adUnits?.firstOrNull { it.name == name }
    }

    /**
     * Get the server configuration from the list of PWConfig server configs.
     * @param name The name of the serverConfig to retrieve.
     * @return The PWAdServerConfig if found, or null otherwise.
     */
    internal fun serverConfigAt(name: String): PWAdServerConfig? {
        // Same first-match rule as adUnitAt, applied to server configs.
        return config?.serverConfigs?.firstOrNull { it.name == name }
    }

    /**
     * Check whether a bidder has been registered for the given server type.
     */
    internal fun hasBidderForServerType(serverType: PWAdServerType): Boolean {
        return registry.containsKey(serverType)
    }

    /**
     * Sets the minimum log level for console logging.
     * @param level The minimum LogLevel to print.
     */
    fun setLogLevel(level: LogLevel) {
        logger.currentLevel = level
    }

    fun addLogWriter(writer: LogWriter) {
        logger.addWriter(writer)
    }

    /**
     * Starts the SDK Initialization
     * Calls success when initialization completes successfully.
     * @param publisherId Your publisher ID.
     * @param appId Your app ID.
     * @param activity The current activity.
     * @param success The handler called when initialization succeeds.
     */
    fun initialize(
        publisherId: String,
        appId: String,
        activity: Activity,
        success: (() -> Unit)?
    ) {
        // Adapts the callback form: success runs only on completion, and on failure the error is
        // dropped without calling anything.
        val callback = PWInitCallback { completed, _ ->
            if (completed) {
                success?.invoke()
            }
        }
        start(publisherId, appId, activity, callback)
    }

    fun registerWebView(webView: WebView) {
        webViewRegistrar.registerWebView(webView)
    }



    //MARK: - CMP-related methods
    /**
     * Callback-based request for CMP consent, executed on the main thread.
     */
    private suspend fun runCmp(act: Activity) {
        // Returns at once unless the CMP is GoogleUmp. Otherwise it suspends initialization until
        // the UMP manager invokes its callback, with debug settings applied beforehand when test
        // is true.
        withContext(Dispatchers.Main) {
            if (cmp != PWCMPType.GoogleUmp) return@withContext
            suspendCancellableCoroutine<Unit> { continuation ->
                if (test){
                    val debugBuilder = PWUMPDebug.PWUMPDebugBuilder(act)
                    debugBuilder.resettingInfo()
                    debugBuilder.forcingEEALocation()
                    umpManager.debug = debugBuilder.build()
                }
                umpManager.requestConsent(act) {
                    continuation.resume(Unit)
                }
            }
        }
    }

    /**
     * Check if showing privacy options is required (only with GoogleUmp).
     * @return true if show privacy options is required, false otherwise.
     */
    fun isPrivacyOptionsRequired(): Boolean {
        // Returns false when another CMP is in use or when start has not yet set app.
        if (cmp != PWCMPType.GoogleUmp) return false
        val ctx = app ?: return false
        return umpManager.isPrivacyOptionsRequired(ctx)
    }

    /**
     * Show the CMP Privacy Options Form (only valid when GoogleUmp is used).
     *
     * @param activity The activity to present the form from.
     * @param onComplete Callback invoked when done. Receives false if the CMP is not GoogleUmp.
     */
    fun showPrivacyOptionsForm(
        activity: Activity,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // With a CMP other than GoogleUmp no form is shown and the callback receives false.
        if (cmp != PWCMPType.GoogleUmp) {
            onComplete?.invoke(false)
            return
        }
        umpManager.showPrivacyOptionsForm(activity, onComplete)
    }

    /**
     * Set whether ads should start muted.
     * @param value True to start muted, false otherwise.
     */
    fun setMuted(value: Boolean, context: Context) {
        // Stores the value even before initialization; setupMutedState applies it only once READY.
        isMuted = value
        setupMutedState(context)
    }


    private fun configureTesting(requestBuilder: AdManagerAdRequest.Builder) {
        // Adds the test targeting key only while test is true, so production requests carry no
        // extra targeting.
        if(test){
            requestBuilder.addCustomTargeting(Constants.TestModeKey, "true")
        }
    }


    // MARK: - Internal Configuration
    private fun disablePersonalizedAdsIfNeeded(requestBuilder: AdManagerAdRequest.Builder) {
        // Disable personalized ads if no CMP is configured
        if (cmp == PWCMPType.None) {
            // With no CMP configured, passes npa=1 in the AdMob network extras so requests are
            // marked non-personalized.
            val extras = Bundle()
            extras.putString("npa", "1")
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
    }
    /**
     * Applies the non-personalized flag first, then lets each registered mediator add its settings
     * in registration order, and adds test targeting last.
     */
    internal fun configureRequestBuilder(requestBuilder: AdManagerAdRequest.Builder) {
        disablePersonalizedAdsIfNeeded(requestBuilder)
        mediators.forEach { mediator ->
            mediator.configureRequestBuilder(requestBuilder)
        }
        configureTesting(requestBuilder)
    }
}
