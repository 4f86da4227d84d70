/*
 * Loads one ad for a named ad unit by trying the unit's configured networks in order until one
 * fills. load first checks that the SDK config and the unit exist. It then applies the refresh
 * frequency cap and a random success-rate gate, and can swap in a single mock network. The network
 * list goes to networkLoad, which tries each usable adapter in turn through callbacks. The only
 * state carried between calls is lastSuccess, which is set when a network fills and read by the
 * next frequency-cap check; subclasses turn the returned network into a concrete ad and may react
 * to impressions through adImpressed.
 */
package com.melrelix.playwiresdk.loader

import android.content.Context
import com.melrelix.playwiresdk.ads.PMAd
import com.melrelix.playwiresdk.ads.PMTargeting
import com.melrelix.playwiresdk.config.PMConfig
import com.melrelix.playwiresdk.config.PMConfigNetwork
import com.melrelix.playwiresdk.config.PMConfigUnit
import com.melrelix.playwiresdk.config.PMConfigUnitNetwork
import com.melrelix.playwiresdk.init.RallavelMobileAds
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.logger.info
import com.melrelix.playwiresdk.logger.warning
import com.melrelix.playwiresdk.networks.PMNetwork
import com.melrelix.playwiresdk.networks.PMNetworkAdapter
import com.melrelix.playwiresdk.networks.mock.PMMockNetworkAdapter

open class PMAdLoader (internal val configuration: PMAdLoaderConfiguration) {
  /**
   * Read once at construction, so a loader made before the SDK has a config keeps null here, and
   * every load reports the not-initialized error unless this field is reassigned.
   */
  internal var config: PMConfig? = RallavelMobileAds.config
  internal var configUnit: PMConfigUnit? = config?.units?.find {
    it.name == configuration.adUnitName
  }

  /**
   * Construction time in milliseconds, so two loaders built in the same millisecond share the same
   * value.
   */
  internal val id = System.currentTimeMillis()

  private var lastSuccess = 0L
  /**
   * Returns true once more than frequencyCap seconds have passed since lastSuccess; with a cap of
   * 30 and a fill 10 s ago, 10000 > 30000 is false and load gives up. Because lastSuccess starts
   * at 0, the first load passes.
   */
  private fun isFrequencyCapped(frequencyCap: Int): Boolean {
    val delta = System.currentTimeMillis() - lastSuccess
    return delta > frequencyCap * 1000
  }

  /**
   * Recursive waterfall that tries configUnitNetworks[index] and, on a skip or a no fill, moves to
   * index + 1, for a no fill from inside the network's load callback. onComplete receives the
   * first network that fills, or null once the list runs out.
   */
  private fun networkLoad(context: Context, networkAdapters: Map<String, PMNetworkAdapter>, config: PMConfig, configUnit: PMConfigUnit, configUnitNetworks: Array<PMConfigUnitNetwork>, index: Int, onComplete: (PMNetwork?) -> Unit) {
    if (index >= configUnitNetworks.size) {
      LoggerImpl.shared.warning("AdLoadingResultNoFill", "Ad Unit failed being filled by all networks", mapOf("ad unit" to configuration.adUnitName))
      onComplete(null)
      return
    }

    val unitNetwork = configUnitNetworks[index]
    val adapter = networkAdapters[unitNetwork.name]

    // A network is skipped without a request when it has no registered adapter, its adapter is not
    // initialized, or its adapter does not support the unit's mode.
    if (adapter == null || !adapter.isInitialized || !adapter.supportsMode(configUnit.mode)) {
      networkLoad(context, networkAdapters, config, configUnit, configUnitNetworks, index + 1, onComplete)
      return
    }

    // A new network object is made for each attempt, and its isSuccess is read only after its load
    // callback fires.
    val network = adapter.createNetwork()
    network.load(context, config, configUnit, unitNetwork, configuration) {
      if (network.isSuccess) {
        LoggerImpl.shared.info("AdLoadingNetworkFill", "Ad Unit has been filled by network", mapOf("ad unit" to configuration.adUnitName, "network" to unitNetwork.name))
        onComplete(network)
      }
      else {
        LoggerImpl.shared.info("AdLoadingNetworkNoFill", "Ad Unit failed to be filled by network", mapOf("ad unit" to configuration.adUnitName, "network" to unitNetwork.name))
        networkLoad(context, networkAdapters, config, configUnit, configUnitNetworks, index + 1, onComplete)
      }
    }
  }

  var targeting: PMTargeting? = null

  open fun adImpressed(ad: PMAd) {}

  internal fun load(context: Context, onComplete: (PMNetwork?) -> Unit) {
    val config = this.config
    val configUnit = this.configUnit

    if (config == null || configUnit == null) {
      val unitName = configuration.adUnitName

      if (config == null)
        LoggerImpl.shared.error("AdLoadingUserSDKNoInitialized", "Trying to load an ad before SDK is properly initialized", mapOf("ad unit" to unitName))
      else if (configUnit == null)
        LoggerImpl.shared.error("AdLoadingUserBadUnitName", "Unit Name Configuration not found", mapOf("ad unit" to unitName))

      onComplete(null)

      return
    }

    // Check "frequency cap" at native SDK level
    if (!isFrequencyCapped(configUnit.refresh?.frequencyCap ?: 0)) {
      val unitName = configuration.adUnitName
      LoggerImpl.shared.info("AdLoadingRefreshFrequencyCap", "Ad Unit failed refreshing by frequency cap", mapOf("ad unit" to unitName))
      onComplete(null)

      return
    }

    // Check "success rate" at native SDK level
    if (configuration.successRate < 1.0) {
      // Math.random() is in [0, 1), so a rate of 0.7 rejects about 30% of loads; for example, a
      // draw of 0.8 exceeds 0.7 and ends here.
      if (Math.random() > configuration.successRate) {
        val unitName = configuration.adUnitName
        LoggerImpl.shared.info("AdLoadingResultNoSuccessRate", "Ad Unit failed loading by user-defined rate", mapOf("ad unit" to unitName, "rate" to configuration.successRate))
        onComplete(null)

        return
      }
    }

    var networks: Array<PMConfigUnitNetwork>? = null
    var networkAdapters: Map<String, PMNetworkAdapter>? = null

    // Check "mock" at native SDK level
    if (configuration.mock) {
      val defaultUnitNetwork = PMConfigUnitNetwork.Default.mock

      // The network list and the adapter map are both replaced by one mock entry, so no real
      // network is tried; the mock adapter's initialization callback is ignored.
      networks = arrayOf(defaultUnitNetwork)
      val defaultNetwork = PMConfigNetwork.Default.mock
      val mockAdapter = PMMockNetworkAdapter()
      mockAdapter.initialize(context, defaultNetwork) { }
      networkAdapters = mapOf(defaultUnitNetwork.name to mockAdapter)

      LoggerImpl.shared.info("AdLoadingResultMock", "Ad Unit forced to use mock network by user", mapOf("ad unit" to configuration.adUnitName))
    }

    // Falls back to the unit's own networks and the SDK-wide adapters only when mock mode did not
    // set them.
    networks = networks ?: configUnit.networks
    networkAdapters = networkAdapters ?: RallavelMobileAds.networkAdapters

    if (networks != null) {
      networkLoad(context, networkAdapters, config, configUnit, networks, 0) {
        if (it != null)
          // Only a fill restarts the frequency-cap clock; no-fill results leave lastSuccess
          // unchanged.
          lastSuccess = System.currentTimeMillis()

        onComplete(it)
      }
    }
    else {
      LoggerImpl.shared.info("AdLoadingNetworkUnavailable", "No network is available", mapOf("ad unit" to configuration.adUnitName))
      onComplete(null)
    }
  }
}
