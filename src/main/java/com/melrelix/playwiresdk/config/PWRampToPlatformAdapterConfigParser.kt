/*
 * Converts ramp config text into a PWConfig: the injected PWRampConfigParserProtocol parses the
 * text, and the mapping runs inside its callback. Settings yield an optional Amazon ad server and
 * a PWAppConfig. Each ramp ad unit yields a PWAdUnit with its mode, refresh intervals, sizes and
 * Amazon bids. The handler gets null if parsing fails or if any unit's mode cannot be mapped.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.Constants
import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdServerConfig
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.PWAdSize
import com.melrelix.playwiresdk.PWAdUnit
import com.melrelix.playwiresdk.PWAdUnitConfig
import com.melrelix.playwiresdk.PWAppConfig
import com.melrelix.playwiresdk.PWBannerRefresh
import com.melrelix.playwiresdk.PWConfig

class PWRampToPlatformAdapterConfigParser(private val rampConfigParser: PWRampConfigParserProtocol) {
    fun parseConfig(data: String, handler: (PWConfig?) -> Unit) {
        rampConfigParser.parseConfig(data) { rampConfig ->
            if (rampConfig == null) {
                handler(null)
                // The labeled return leaves the callback lambda, so no config is built from a
                // failed parse.
                return@parseConfig
            }

            val adServerConfigs = mutableListOf<PWAdServerConfig>()
            // An Amazon server entry is added only when settings.amazon exists and is enabled, so
            // serverConfigs may be empty. Its geo and timeout come from the top-level settings.
            rampConfig.settings.amazon?.let {
                if (it.enabled) {
                    val adServerConfig = PWAdServerConfig(
                        name = Constants.RampServerConfigAmazonName,
                        serverType = PWAdServerType.Amazon,
                        host = null,
                        account = it.id,
                        useGeo = rampConfig.settings.geo,
                        isTest = null,
                        timeout = rampConfig.settings.timeout
                    )
                    adServerConfigs.add(adServerConfig)
                }
            }

            val adUnits = mutableListOf<PWAdUnit>()
            rampConfig.adUnits.forEach {
                val adUnit = try {
                    // Maps the unit type to PWAdMode by enum constant name. A name with no
                    // matching constant makes valueOf throw.
                    PWAdMode.valueOf(it.unit.name)
                } catch (e: Exception) {
                    // One unmappable unit fails the whole conversion: handler gets null, and the
                    // non-local return skips the remaining units and the final handler call.
                    handler(null)
                    return@parseConfig
                }

                var refresh: PWBannerRefresh? = null
                // Auto fills interval, Manual fills onManualInterval, and Hybrid fills both with
                // the same rate, so Hybrid at 30 gives 30 and 30. Any other type leaves both null.
                it.refresh?.let { rampRefresh ->
                    refresh = PWBannerRefresh(
                        autoTime = if (rampRefresh.type == PWRampConfigAdUnitRefreshType.Auto ||
                            rampRefresh.type == PWRampConfigAdUnitRefreshType.Hybrid
                        ) {
                            rampRefresh.rate
                        } else {
                            null
                        },
                        manualTime = if (rampRefresh.type == PWRampConfigAdUnitRefreshType.Manual ||
                            rampRefresh.type == PWRampConfigAdUnitRefreshType.Hybrid
                        ) {
                            rampRefresh.rate
                        } else {
                            null
                        },
                        manualCount = null
                    )
                }

                val sizes = mutableListOf<PWAdSize>()
                it.sizes.forEach { size ->
                    if (size.size == 2) {
                        sizes.add(PWAdSize(width = size[0], height = size[1]))
                    }
                }

                val bids = mutableListOf<PWAdUnitConfig>()
                it.bids.forEach { bid ->
                    val bidSizes = bid.sizes
                    // A bid with its own sizes uses only those, filtered the same way, and an
                    // empty list stays empty. Otherwise the bid shares the unit's sizes list.
                    val _sizes = if (bidSizes != null) {
                        val _sizesI = mutableListOf<PWAdSize>()
                        bidSizes.forEach { size ->
                            if (size.size == 2) {
                                _sizesI.add(PWAdSize(width = size[0], height = size[1]))
                            }
                        }
                        _sizesI
                    } else {
                        sizes
                    }

                    // Only the Amazon branch adds a bid config, and only when both params and
                    // adUnitId are non-null. Otherwise the bid is dropped.
                    when (bid.bidder) {
                        PWAdUnitBidTypeRampConfig.Amazon -> {
                            bid.params?.adUnitId?.let { adUnitBid ->
                                bids.add(
                                    PWAdUnitConfig(
                                        serverConfig = Constants.RampServerConfigAmazonName,
                                        adUnitId = adUnitBid,
                                        adSizes = _sizes
                                    )
                                )
                            }
                        }
                    }
                }

                // Arguments are positional, so their order must match PWAdUnit's constructor. The
                // unit's own sizes list is passed alongside the bids.
                adUnits.add(
                    PWAdUnit(
                        it.alias,
                        bids,
                        null,
                        adUnit,
                        null,
                        refresh,
                        it.code,
                        it.appLovinUnitId,
                        it.appLovinRatio,
                        it.appLovinRefreshEnabled,
                        sizes,
                        it.includeNative,
                        it.bidding,
                        null
                    )
                )
            }

            val appConfig = PWAppConfig(
                gamAppId = rampConfig.settings.gamAppId,
                appLovinAppId = rampConfig.settings.appLovinId,
                storeUrl = rampConfig.settings.storeUrl,
                categories = rampConfig.settings.categories
            )
            // om is always null here, and analytics passes straight through from the ramp
            // settings.
            handler(
                PWConfig(
                    serverConfigs = adServerConfigs,
                    adUnits = adUnits,
                    analytics = rampConfig.settings.analytics,
                    app = appConfig,
                    om = null
                )
            )
        }
    }
}
