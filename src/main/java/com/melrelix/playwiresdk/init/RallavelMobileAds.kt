/*
 * Starts the ad SDK at most once per process and records the outcome in shared state. The public
 * entry splits the app string into an app id and a config name, then hands a PMMetadata to the
 * internal initializer. That initializer gets a config loader (the test hook if set, otherwise the
 * default), loads the remote config and, if it loads, runs PMSDKInitializer over the networks. It
 * keeps each network adapter that was created, logs per-network status and reports success through
 * onComplete.
 */
package com.melrelix.playwiresdk.init

import android.content.Context
import com.melrelix.playwiresdk.Constants
import com.melrelix.playwiresdk.config.PMConfig
import com.melrelix.playwiresdk.config.PMConfigLoader
import com.melrelix.playwiresdk.config.PMConfigLoaderInterface
import com.melrelix.playwiresdk.config.PMMetadata
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.info
import com.melrelix.playwiresdk.logger.warning
import com.melrelix.playwiresdk.networks.PMNetworkAdapter

object RallavelMobileAds {

    // Lets tests replace the config loader, e.g. to emulate network responses
    internal var testingConfigLoaderProvider: ((Context, PMMetadata) -> PMConfigLoader)? = null

    /**
     * Not read or written in the shown code.
     */
    internal var configuration: PMAdsConfiguration? = null

    private var loader: PMConfigLoaderInterface? = null

    internal var config: PMConfig? = null
        private set

    internal var isInitialized = false

    // Our adapters that work with the SDK
    internal var networkAdapters: MutableMap<String, PMNetworkAdapter> = mutableMapOf()

    /**
     *
     * @param publisher Publisher key
     * @param app       App id, optionally followed by ':' and the config name (defaults to 'config')
     *
     * @param configuration Additional configuration options
     */
    fun initialize(
        context: Context,
        publisher: String,
        app: String,
        configuration: PMAdsConfiguration = PMAdsConfiguration(),
        onComplete: (success: Boolean) -> Unit
    ) {
        // split into app id and config name
        val components = app.split(":")
        // Splitting "abc" yields the one-element list ["abc"], so index 0 is the whole string when
        // no ':' is present.
        val appId = try {
            components[0]
        } catch (e: IndexOutOfBoundsException) {
            ""
        }
        // With "abc:v2" this is "v2"; with "abc" there is no second element and the version
        // falls back to "config". Parts after a second ':' are ignored.
        val version = try {
            components[1]
        } catch (e: IndexOutOfBoundsException) {
            Constants.InitConfigVersionDefault
        }

        this.initialize(
            context,
            PMMetadata(context, publisher, appId, version),
            onComplete
        )
    }

    internal fun initialize(
        context: Context,
        metadata: PMMetadata,
        onComplete: (success: Boolean) -> Unit
    ) {
        // prevent the mobile ads package from loading multiple times
        if (isInitialized) {
            LoggerImpl.shared.warning(
                "SDKInitializationUserMultiple",
                "Attempt to load RallavelMobileAds multiple times"
            )
            onComplete(false)
            return
        }
        // The flag is set before the config is requested, so any later call is rejected with
        // false, even one made while loading is still in progress. A failed load clears it, so
        // the app can try again.
        isInitialized = true

        // allow this to be overriden
        var hook: ((Context, PMMetadata) -> PMConfigLoaderInterface)? = testingConfigLoaderProvider
        // Tests supply a provider that returns a PMConfigLoader; otherwise the loader comes from
        // the real factory for this context and metadata.
        if (hook == null) {
            hook = { c: Context, metadata: PMMetadata -> PMConfigLoader.create(c, metadata) }
        }

        loader = hook.invoke(context, metadata)
        loader?.loadConfig { pmconfig ->
            if (pmconfig == null) {
                isInitialized = false
                onComplete(false)
                return@loadConfig
            }
            config = pmconfig

            val initializer = PMSDKInitializer()
            initializer.initialize(context = context, config = pmconfig, onInitialized = { networks ->
                val statusBlob = HashMap<String, Boolean>()
                networks.forEach {
                    val name = it.networkName
                    val adapter = it.adapter

                    // Networks that produced no adapter are not stored, but they still appear in
                    // the status log as false.
                    if (adapter != null) {
                        networkAdapters[name] = adapter
                    }
                    statusBlob[name] = adapter?.isInitialized ?: false
                }
                LoggerImpl.shared.info(
                    "NetworkInitialization",
                    data = statusBlob
                )
                onComplete(true)
            })
        }
    }
}
