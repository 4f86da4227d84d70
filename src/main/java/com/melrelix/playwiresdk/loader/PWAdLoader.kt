/*
 * Loads one ad for an ad unit by running a two-stage auction across ad networks and reporting the
 * chosen result to a listener. The constructor splits the configured networks into primary
 * networks and an optional GAM network that runs last. loadAd launches a main-dispatcher coroutine
 * that runs runCompetitions, under a timeout only when more than one network is used. The
 * best-priced primary success becomes a preliminary result, and its revenue (times the multiplier)
 * becomes the GAM floor price. Subclasses supply the listener that completes each deferred and the
 * actual load call, and may override finalizeAdLoad.
 */
package com.melrelix.playwiresdk.loader

import android.content.Context
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.Constants
import com.melrelix.playwiresdk.PWAdNetworkProviderInterface
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.ads.PWAdError
import com.melrelix.playwiresdk.ads.PWAdErrorCode
import com.melrelix.playwiresdk.ads.PWAdNetwork
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.launch
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.info
import com.melrelix.playwiresdk.logger.warning
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull

abstract class PWAdLoader(val adUnit: PWAdUnit, val adNetworkProvider: PWAdNetworkProviderInterface) {
    /**
     * Seconds, defaulting to 2.5 when the ad unit has no bidding config; loadAd converts it to
     * milliseconds, so 2.5 becomes 2500 ms.
     */
    private val timeout: Double = adUnit.bidding?.timeout ?: 2.5
    private val floorPriceMultiplier: Double? = adUnit.bidding?.multiplier
    private val primaryAdNetworks: List<PWAdNetwork>
    private val gamFinalAdNetwork: PWAdNetwork?
    protected val allAdNetworks: List<PWAdNetwork>
    val adNetworkTypes: List<PWAdNetworkType>
    var sizeManager: PWAdNetwork.AdSizeManager? = null
    var listener: PWAdNetwork.AdListener? = null

    /**
     * There are three cases. Test mode uses only GAM, as the final network. Without bidding
     * networks, a single network is derived from the ad unit and there is no final stage.
     * Otherwise GAM is pulled out of the list and kept for the final stage. Any type the provider
     * cannot supply is dropped.
     */
    init {
        val bidding = adUnit.bidding
        if (RallavelSDK.test) {
            primaryAdNetworks = emptyList()
            gamFinalAdNetwork = adNetworkProvider.getAdNetworkForType(PWAdNetworkType.GAM)
        } else if (bidding == null || bidding.networks.isEmpty()) {
            primaryAdNetworks = listOfNotNull(adNetworkProvider.getAdNetworkForType(PWAdNetworkType.forAdUnit(adUnit)))
            gamFinalAdNetwork = null
        } else {
            val primary = bidding.networks.filter { it != PWAdNetworkType.GAM }
            primaryAdNetworks = primary.mapNotNull { network ->
                adNetworkProvider.getAdNetworkForType(network)
            }
            gamFinalAdNetwork = if (bidding.networks.contains(PWAdNetworkType.GAM)) {
                adNetworkProvider.getAdNetworkForType(PWAdNetworkType.GAM)
            } else {
                null
            }
        }

        // GAM goes last, so adNetworkTypes follows the order in which networks are tried; its size
        // decides in loadAd whether a timeout applies.
        allAdNetworks = primaryAdNetworks + listOfNotNull(gamFinalAdNetwork)
        adNetworkTypes = allAdNetworks.map { it.type }
    }

    protected fun formatRevenue(revenue: Double): String {
        // Formatted in Locale.US, so 1.234 gives "1.23" with a point on every device.
        return "%.2f".format(Locale.US, revenue)
    }

    /**
     * The first map eagerly starts every primary load before anything is awaited, so loads run
     * concurrently. The second map awaits in list order, so results keep primaryAdNetworks order
     * whatever order they finish in. A deferred that never completes suspends this until a timeout
     * cancels it.
     */
    private suspend fun runPrimaryCompetition(context: Context, extras: Map<String, Any>?): List<PWAdResult> {
        return primaryAdNetworks.map { adNetwork ->
            val deferred = CompletableDeferred<PWAdResult>()
            adNetwork.listener = createAdNetworkListener(adNetwork.type, deferred)
            loadFromAdNetwork(context, adNetwork, extras)
            adNetwork.type to deferred
        }.map { (network, deferred) ->
            val result: PWAdResult = deferred.await()
            if (result is PWAdResult.Success) {
                val price = result.ad.revenue
                LoggerImpl.shared.info(
                    event = "adNetworkLoad",
                    message = "Ad loaded",
                    data = mapOf(
                        "adNetwork" to network.serverName,
                        "price" to (price ?: 0.0)
                    )
                )
            } else {
                val message = (result as? PWAdResult.Failure)?.error?.message ?: ""
                LoggerImpl.shared.warning(
                    event = "adNetworkLoad",
                    message = "Ad load failed",
                    data = mapOf(
                        "adNetwork" to network.serverName,
                        "error" to message
                    )
                )
            }
            result
        }
    }

    private suspend fun runFinalCompetition(
        context: Context,
        floorPrice: Double,
        extras: Map<String, Any>?
    ): PWAdResult? {
        // Null here means the final stage is skipped, as happens with no bidding networks or when
        // GAM is unlisted or unavailable.
        if (gamFinalAdNetwork == null) {
            return null
        }
        // A fresh map, so replacing the builder entry does not touch the caller's map.
        val localExtras = extras?.toMutableMap() ?: mutableMapOf()

        // The floor is 0 when no primary success had revenue, and then the request carries no
        // price_floor targeting. For example, revenue 1.5 with multiplier 1.2 gives floor 1.8,
        // sent as "1.80".
        if (floorPrice > 0) {
            var builder = extras?.get(Constants.AdNetworkParamGAMAdRequestBuilder) as? AdManagerAdRequest.Builder
                ?: AdManagerAdRequest.Builder()
            builder = builder.addCustomTargeting("price_floor", formatRevenue(floorPrice))
            localExtras[Constants.AdNetworkParamGAMAdRequestBuilder] = builder
        }
        val deferred = CompletableDeferred<PWAdResult>()
        gamFinalAdNetwork.listener = createAdNetworkListener(gamFinalAdNetwork.type, deferred)
        loadFromAdNetwork(context, gamFinalAdNetwork, localExtras)
        val result = deferred.await()
        if (result is PWAdResult.Success) {
            LoggerImpl.shared.info(
                event = "adNetworkLoad",
                message = "Ad loaded using floor price",
                data = mapOf(
                    "adNetwork" to gamFinalAdNetwork.type.serverName,
                    "floorPrice" to floorPrice
                )
            )
        } else {
            val message = (result as? PWAdResult.Failure)?.error?.message ?: ""
            LoggerImpl.shared.warning(
                event = "adNetworkLoad",
                message = "Ad load failed",
                data = mapOf(
                    "adNetwork" to gamFinalAdNetwork.type.serverName,
                    "error" to message
                )
            )
        }
        return result
    }

    private suspend fun runCompetitions(
        context: Context,
        extras: Map<String, Any>?,
        setResult: (PWAdResult) -> Unit
    ) {

        val primaryAdResults = runPrimaryCompetition(context, extras)
        val highestPriceSuccess = primaryAdResults
            .filterIsInstance<PWAdResult.Success>()
            .filter { it.ad.revenue != null }
            .maxByOrNull { it.ad.revenue!! }

        // Set before the final stage so that a timeout during the GAM load still leaves the best
        // primary result. Without a priced success, the first success is taken; without any
        // success, the first primary result, a failure, is the fallback.
        val preliminaryResult = highestPriceSuccess
            ?: primaryAdResults.firstOrNull { it is PWAdResult.Success } ?: primaryAdResults.firstOrNull()
        if (preliminaryResult != null) {
            setResult(preliminaryResult)
        }

        // With a null multiplier the factor is 1.0, so revenue 2.0 gives floor 2.0; no priced
        // success gives 0.0.
        val highestPrice = (highestPriceSuccess?.ad?.revenue ?: 0.0) * (floorPriceMultiplier ?: 1.0)
        val finalResult = runFinalCompetition(context, highestPrice, extras)
        if (finalResult != null) {
            // A GAM success always replaces the preliminary result, since it was floored at the
            // best primary price. A GAM failure replaces it only when no primary success exists.
            if (finalResult is PWAdResult.Success || preliminaryResult !is PWAdResult.Success) {
                setResult(finalResult)
            }
        }
    }

    protected open fun finalizeAdLoad(result: PWAdResult) {
        // Default implementation does nothing
    }

    /**
     * Every await in this class suspends until the deferred given here completes.
     */
    protected abstract fun createAdNetworkListener(
        adNetworkType: PWAdNetworkType,
        deferred: CompletableDeferred<PWAdResult>
    ): PWAdNetwork.AdListener

    protected abstract fun loadFromAdNetwork(
        context: Context,
        adNetwork: PWAdNetwork,
        extras: Map<String, Any>?
    )


    /**
     * sizeManager is copied onto every network at each call, so a change made after construction
     * takes effect on the next load.
     */
    fun loadAd(context: Context, extras: Map<String, Any>?): Job = launch(Dispatchers.Main) {
        LoggerImpl.shared.info(
            event = "adLoadStart",
            data = mapOf(
                "adUnit" to adUnit.name,
                "adNetworks" to adNetworkTypes.map { it.serverName }
            )
        )

        allAdNetworks.forEach { network ->
            network.sizeManager = sizeManager
        }

        // Kept when nothing was stored, for example with no networks, or when the timeout fires
        // before any primary result arrives.
        var result: PWAdResult = PWAdResult.Failure(PWAdError(PWAdErrorCode.INTERNAL_ERROR))
        // With zero or one network there is no timeout, so the load waits as long as the network
        // takes.
        if (adNetworkTypes.size <= 1) {
            runCompetitions(context, extras) { result = it }
        } else {
            val success = withTimeoutOrNull((timeout * 1000).toLong().toDuration(DurationUnit.MILLISECONDS)) {
                runCompetitions(context, extras) { result = it }
            }
            // On timeout, result holds whatever setResult stored last, usually the preliminary
            // primary result if the final stage was still running.
            if (success == null) {
                LoggerImpl.shared.warning(event = "adLoadTimeout", message = "Ad load timeout")
            }
        }

        // Copied into a val because result is a var captured and reassigned by the lambda, which
        // blocks smart casts on it.
        when (val finalResult = result) {
            is PWAdResult.Success -> {
                LoggerImpl.shared.info(event = "adLoadResult",
                    message = "Ad result chosen", data = mapOf(
                        "adNetwork" to finalResult.ad.adNetworkType.serverName
                    ))
                listener?.onAdLoaded(finalResult.ad)
            }
            is PWAdResult.Failure -> {
                LoggerImpl.shared.warning(event = "adLoadResult", message = "No ads loaded")
                listener?.onAdLoadFailed(finalResult.error)
            }
        }
        // Runs after the listener for both outcomes, including after a timeout.
        finalizeAdLoad(result)
    }
}
