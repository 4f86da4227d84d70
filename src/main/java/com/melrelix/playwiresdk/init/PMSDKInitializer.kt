/*
 * Builds one adapter per configured network and initializes them one after another in a background
 * IO scope. It then passes the list of names and adapters to a callback on the main thread.
 * `initializeNetwork` turns each adapter's completion callback into a suspending call, so `map`
 * waits for one network before starting the next. A null networks map gives an empty list.
 */
package com.melrelix.playwiresdk.init

import android.content.Context
import com.melrelix.playwiresdk.config.PMConfig
import com.melrelix.playwiresdk.config.PMConfigNetwork
import com.melrelix.playwiresdk.config.PMConfigNetworkType
import com.melrelix.playwiresdk.networks.PMNetworkAdapter
import com.melrelix.playwiresdk.networks.mock.PMMockNetworkAdapter
import com.melrelix.playwiresdk.networks.vast.PMVastGamNetworkAdapter
import com.melrelix.playwiresdk.networks.vast.PMVastNetworkAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Initializes all networks in the given [config] and returns a list of [NetworkNameWithAdapter] via [onInitialized] callback.
 * @param context Context used for network initialization.
 * @param config The PMConfig instance containing network configurations.
 * @param onInitialized A callback to notify with the list of initialized networks.
 */

internal class PMSDKInitializer {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later `initialize`
     * calls.
     */
    private val ioScope: CoroutineScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob())

    private suspend fun initializeNetwork(context: Context, config: PMConfigNetwork): PMNetworkAdapter {
        // The `when` covers every network type, so a new type needs a branch here.
        val adapter = when (config.type) {
            PMConfigNetworkType.Vast -> PMVastNetworkAdapter()
            PMConfigNetworkType.VastGam -> PMVastGamNetworkAdapter()
            PMConfigNetworkType.Mock -> PMMockNetworkAdapter()
        }
        // Suspends until the adapter reports completion. If that callback never fires,
        // `onInitialized` is never called.
        return suspendCancellableCoroutine { continuation ->
            adapter.initialize(context = context, config = config) {
                continuation.resume(adapter)
            }
        }
    }

    fun initialize(
        context: Context,
        config: PMConfig,
        onInitialized: (List<NetworkNameWithAdapter>) -> Unit
    ) {
        ioScope.launch {
            // The result keeps the map's iteration order. For example, networks a then b yield [a,
            // b], and b starts only after a finishes.
            val result: List<NetworkNameWithAdapter> = config.networks?.map { item ->
                NetworkNameWithAdapter(
                    networkName = item.key,
                    adapter = initializeNetwork(context = context, config = item.value)
                )
            } ?: emptyList()
            // The work runs on IO threads, but the callback is delivered on the main dispatcher.
            withContext(Dispatchers.Main) {
                onInitialized(result)
            }
        }
    }
}
