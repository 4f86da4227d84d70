/*
 * Shared adapter behaviour for both VAST networks: no setup work, and support limited to banner
 * and interstitial units.
 */
package com.melrelix.playwiresdk.networks.vast

import android.content.Context
import com.melrelix.playwiresdk.config.PMConfigNetwork
import com.melrelix.playwiresdk.config.PMConfigUnitMode
import com.melrelix.playwiresdk.networks.PMNetworkAdapter

abstract class PMVastNetworkAdapterBase : PMNetworkAdapter {

    // VAST needs no SDK setup, so the adapter is always ready
    override val isInitialized: Boolean get() = true

    override fun supportsMode(mode: PMConfigUnitMode): Boolean {
        // Every other PMConfigUnitMode value returns false.
        return mode == PMConfigUnitMode.Banner ||
               mode == PMConfigUnitMode.Interstitial
    }

    override fun initialize(context: Context, config: PMConfigNetwork, onComplete: () -> Unit) {
        // Completes synchronously on the caller's thread before initialize returns; context and
        // config are ignored.
        onComplete()
    }

}
