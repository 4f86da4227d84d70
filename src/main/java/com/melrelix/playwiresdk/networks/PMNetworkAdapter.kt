/*
 * Contract for a network adapter that is initialized with its network config, reports which unit
 * modes it supports, and creates PMNetwork instances.
 */
package com.melrelix.playwiresdk.networks

import android.content.Context
import com.melrelix.playwiresdk.config.PMConfigNetwork
import com.melrelix.playwiresdk.config.PMConfigUnitMode

interface PMNetworkAdapter {

    val isInitialized: Boolean

    fun initialize(context: Context, config: PMConfigNetwork, onComplete: () -> Unit)

    fun supportsMode(mode: PMConfigUnitMode): Boolean

    fun createNetwork(): PMNetwork

}
