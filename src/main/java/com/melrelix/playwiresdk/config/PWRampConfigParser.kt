/*
 * Parses JSON text into a PWRampConfig through createRampConfig and passes the result to the
 * callback, logging the parsed JSON on success. Any exception while parsing or building is logged
 * as an error and yields null.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.logger.info
import org.json.JSONObject

class PWRampConfigParser : PWRampConfigParserProtocol {

    override fun parseConfig(data: String, handler: (PWRampConfig?) -> Unit) {
        try {
            val json = JSONObject(data)
            val config = createRampConfig(json)
            LoggerImpl.shared.info("configParserSuccess", data = mapOf("text" to json.toString()))
            handler(config)
        } catch (e: Exception) {
            // An empty input is logged with a placeholder message instead of blank text.
            LoggerImpl.shared.error("configParser", data = mapOf("text" to data.ifEmpty { "config file is empty" }))
            handler(null)
        }
    }
}
