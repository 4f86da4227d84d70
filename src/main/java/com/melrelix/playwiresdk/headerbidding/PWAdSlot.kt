/*
 * Runs header bidding for one named ad unit. Construction looks up the unit and builds one bidder
 * per unit config whose server config and bidder type both resolve; configs that do not resolve
 * are dropped. load works only once: it starts every bidder at the same time on the IO dispatcher
 * and waits for all of them. It then picks a bid on the main dispatcher, calls the callback and
 * logs the duration.
 */
package com.melrelix.playwiresdk.headerbidding

import android.content.Context
import com.melrelix.playwiresdk.PWAdBidStrategyType
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWAdUnitConfig
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.launch
import com.melrelix.playwiresdk.ads.PWAd
import com.melrelix.playwiresdk.analytics.AnalyticsAdSlotManager
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.logger.info
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal class PWAdSlot(
    val adUnitName: String,
    configProvider: PWAdConfigurationProviderInterface = RallavelSDK.asPWAdUnitConfigurationProviderInterface,
    private val analyticsManager: AnalyticsAdSlotManager?,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    /**
     * Null when the provider has no unit for this name; then no bidders are built and bid stays
     * null.
     */
    internal val adUnit: PWAdUnit? = configProvider.adUnitAt(adUnitName)
    internal val bidders: MutableList<PWAdBidder> = mutableListOf()

    private var used = false
    var bid: PWAdBid? = null
        private set

    /**
     * Each bidder gets its own copy of the map plus its position, so the bidder at index 1 sees
     * bidderIndex=1. The initial empty map bypasses this setter.
     */
    internal var logContext: Map<String, Any> = HashMap()
        set(value) {
            field = value

            bidders.forEachIndexed { index, bidder ->
                val context = HashMap(logContext)
                context["bidderIndex"] = index
                bidder.logContext = context
            }
        }

    init {
        setupBidders(configProvider)
    }

    /**
     * With no ad unit or no successful bidder the callback still fires and bid stays null.
     */
    private fun configureBid(onBidLoaded: () -> Unit) {
        val adUnit = this.adUnit

        if (adUnit == null) {
            onBidLoaded()
            return
        }

        if (successBidders.isEmpty()) {
            onBidLoaded()

            return
        }

        // Priority is the default when no strategy is set: the first successful bidder in
        // unit-config order supplies the bid.
        when (adUnit.strategy ?: PWAdBidStrategyType.Priority) {
            PWAdBidStrategyType.Priority -> {
                bid = getFirstBid(successBidders)
            }
        }

        onBidLoaded()
    }

    /**
     * Returning null drops this unit config. Otherwise the bidder from the provider has its config
     * replaced.
     */
    private fun getBidderWithConfig(
        adUnit: PWAdUnit,
        adUnitConfig: PWAdUnitConfig,
        configProvider: PWAdConfigurationProviderInterface
    ): PWAdBidder? {
        val serverConfig = configProvider.serverConfigAt(adUnitConfig.serverConfig) ?: return null

        val bidder = configProvider.getBidderForServerType(serverConfig.serverType) ?: return null

        val bidderConfig = PWAdBidderConfig(
            adUnit = adUnit,
            adUnitConfig = adUnitConfig,
            adServerConfig = serverConfig
        )

        bidder.config = bidderConfig

        return bidder
    }

    private fun setupBidders(configProvider: PWAdConfigurationProviderInterface) {
        adUnit?.adUnitConfigs
            ?.mapNotNull {
                getBidderWithConfig(
                    adUnit = adUnit,
                    adUnitConfig = it,
                    configProvider = configProvider
                )
            }
            ?.let {
                bidders.addAll(it)
            }
    }

    /**
     * Recomputed on every read, keeping the order of bidders.
     */
    internal val successBidders: List<PWAdBidder>
        get() {
            return bidders.filter { it.config.bid != null }
        }

    /**
     * Caller must pass a non-empty list, or indexing throws; the filter above ensures the bid is
     * non-null.
     */
    internal fun getFirstBid(successBidders: List<PWAdBidder>): PWAdBid {
        return successBidders[0].config.bid!!
    }

    fun load(context: Context, adContents: List<PWAd>, onBidLoaded: () -> Unit) {
        // Bid can only be loaded once
        if (used) return

        // Set before the background work, so a second call made while loading also returns early.
        used = true

        val bidderStart = System.currentTimeMillis()

        LoggerImpl.shared.info(
            "biddingStart",
            data = logContext + mapOf(
                "timestamp" to bidderStart
            )
        )

        launch(ioDispatcher) {
            try {
                // setupAdContents runs one bidder after another on this coroutine; only the loads
                // and their analytics start/end calls run concurrently. They run in their own
                // scope, so a failing load is thrown here instead of cancelling this coroutine.
                coroutineScope {
                    val asyncTasks = bidders.map { bidder ->
                        bidder.setupAdContents(adContents)

                        async {
                            analyticsManager?.trackBidderAdLoadStart(bidder.type)
                            bidder.load(context)
                            analyticsManager?.trackBidderAdLoadEnd(bidder.type)
                        }
                    }

                    asyncTasks.awaitAll()
                }
            } catch (e: Exception) {
                LoggerImpl.shared.error(
                    "biddingEnd",
                    "Bidding failed for ${adUnitName}: ${e.message}",
                    data = logContext
                )
            }

            // Bid selection and the callback happen on the main dispatcher once all bidders have
            // finished or an exception was logged.
            withContext(mainDispatcher) {
                configureBid(onBidLoaded)
            }

            // If bidding started at 1000 and ends at 1350, the logged duration is 350 ms.
            val bidderEnd = System.currentTimeMillis()

            LoggerImpl.shared.info(
                "biddingEnd",
                data = logContext + mapOf(
                    "timestamp" to bidderEnd,
                    "duration" to (bidderEnd - bidderStart)
                )
            )
        }
    }
}
