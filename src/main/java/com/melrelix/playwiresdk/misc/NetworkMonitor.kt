/*
 * Reports whether the device has a network connection, first the current state and then each
 * change, from the system's default network callback.
 */
package com.melrelix.playwiresdk.misc

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.melrelix.playwiresdk.RallavelSDK
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

interface NetworkMonitor {
    val statusUpdates: Flow<Boolean>
}

class NetworkMonitorImpl : NetworkMonitor {
    override val statusUpdates: Flow<Boolean> = callbackFlow {
        // Without an application or a ConnectivityManager, the flow closes at once without
        // emitting anything.
        val manager = RallavelSDK.app?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (manager == null) {
            close()
            return@callbackFlow
        }
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { trySend(true) }
            // onLost reports false when the default network goes; a switch to another network then
            // arrives through onAvailable as true.
            override fun onLost(network: Network) { trySend(false) }
        }
        // The current state is sent before registering; registerDefaultNetworkCallback also calls
        // onAvailable at once when a default network exists, and distinctUntilChanged drops that
        // repeated true.
        trySend(manager.activeNetwork != null)
        manager.registerDefaultNetworkCallback(callback)
        // Unregisters the callback when the collector stops.
        awaitClose { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
