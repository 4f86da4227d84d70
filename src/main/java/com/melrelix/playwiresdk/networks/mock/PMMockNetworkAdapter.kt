/*
 * Provides the adapter for the mock network. It accepts only the interstitial and banner modes,
 * creates a new PMMockNetwork on each call, and marks itself initialized before calling back.
 */
package com.melrelix.playwiresdk.networks.mock

import android.content.Context

import com.melrelix.playwiresdk.config.PMConfigNetwork
import com.melrelix.playwiresdk.config.PMConfigUnitMode
import com.melrelix.playwiresdk.networks.PMNetwork
import com.melrelix.playwiresdk.networks.PMNetworkAdapter

internal class PMMockNetworkAdapter : PMNetworkAdapter {
    override fun supportsMode(mode: PMConfigUnitMode): Boolean {
        return mode == PMConfigUnitMode.Interstitial || mode == PMConfigUnitMode.Banner
    }

    override fun createNetwork(): PMNetwork {
        return PMMockNetwork()
    }

    private var initialized: Boolean = false
    override fun initialize(context: Context, config: PMConfigNetwork, onComplete: () -> Unit) {
        // The flag is set before onComplete, so isInitialized already reads true inside the
        // callback. The context and config are unused.
        initialized = true
        onComplete()
    }

    override val isInitialized: Boolean
        get() = initialized
}
