/*
 * Stand-in for the AppLovin SDK core (no ad service here): only the members this SDK calls.
 * Initialization completes on the main thread; settings keep the muted flag per process.
 */
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class AppLovinSdkSettings {
    var isMuted = false
}

class AppLovinSdkInitializationConfiguration private constructor(val sdkKey: String, val mediationProvider: String?) {
    class Builder internal constructor(private val sdkKey: String) {
        private var mediationProvider: String? = null
        fun setMediationProvider(provider: String) = apply { mediationProvider = provider }
        fun build() = AppLovinSdkInitializationConfiguration(sdkKey, mediationProvider)
    }

    companion object {
        @JvmStatic
        fun builder(sdkKey: String) = Builder(sdkKey)
    }
}

class AppLovinSdkConfiguration internal constructor(val sdkKey: String)

fun interface SdkInitializationListener {
    fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
}

class AppLovinSdk private constructor() {
    val settings = AppLovinSdkSettings()
    var isInitialized = false
        private set

    fun initialize(configuration: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener) {
        Handler(Looper.getMainLooper()).post {
            isInitialized = true
            listener.onSdkInitialized(AppLovinSdkConfiguration(configuration.sdkKey))
        }
    }

    companion object {
        private val instance = AppLovinSdk()

        /** Banner views are made without a context, so they use the one the SDK was first given. */
        internal var applicationContext: Context? = null

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk {
            if (applicationContext == null) applicationContext = context.applicationContext ?: context
            return instance
        }
    }
}

object AppLovinSdkUtils {
    data class Size(val width: Int, val height: Int)
}
