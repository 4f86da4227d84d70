/*
 * Turns config JSON text into a PMConfig and checks it before handing it on. parseConfigData runs
 * three stages: JSON parsing, model building via PMConfigBuilder, then validateConfig. A failing
 * stage logs an error and calls the handler with null; otherwise the handler receives the config,
 * synchronously on the caller's thread.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import org.json.JSONObject

class PMConfigParser: PMConfigParserInterface {
    /**
     * Validates the config data for app.
     * Config is invalid, if following rules don't apply:
     * 1. Unit names are not repeated;
     * 2. For every network of a unit there is a network config with the same name;
     * 3. For a network with `vast` type there is an associated [PMConfigUnitNetworkVast].
     * 4. For a network with `vastGam` type there is an associated [PMConfigUnitNetworkVastGam].
     */
    private fun validateConfig(config: PMConfig): Boolean {
        val unitNames = mutableSetOf<String>()
        // A config with no units is valid, and a unit whose networks list is null is skipped
        // rather than rejected.
        for (unit in config.units ?: return true) {
            // For example, units named a, b, a fail on the third unit, even though the first two
            // passed.
            if (unit.name in unitNames) return false
            unitNames += unit.name
            for (net in unit.networks ?: continue) {
                // Fails when config.networks is null or has no entry for this network's name.
                val netType = config.networks?.get(net.name)?.type ?: return false
                when (netType) {
                    PMConfigNetworkType.Vast -> if (net.vast == null) return false
                    PMConfigNetworkType.VastGam -> if (net.vastGam == null) return false
                    PMConfigNetworkType.Mock -> {} // No validation required
                }
            }
        }
        return true
    }

    override fun parseConfigData(data: String, handler: (PMConfig?) -> Unit) {
        val configJSON = try {
            // Malformed JSON throws here; the exception is only logged, and its details are
            // dropped.
            JSONObject(data)
        } catch (e: Exception) {
            LoggerImpl.shared.error("ConfigJsonParsingError")
            handler(null)
            return
        }
        val config = PMConfigBuilder.configFromJson(configJSON)
        if (config == null) {
            LoggerImpl.shared.error("ConfigJsonParsingError")
            handler(null)
            return
        }
        if (!validateConfig(config)) {
            LoggerImpl.shared.error("ConfigValidationError", "Config validation error")
            handler(null)
            return
        }
        handler(config)
    }
}
