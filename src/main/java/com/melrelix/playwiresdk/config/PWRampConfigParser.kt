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
        // The handler runs outside the try, so an exception it throws is not taken for a parse
        // error.
        val config = try {
            val json = JSONObject(data)
            createRampConfig(json).also {
                LoggerImpl.shared.info("configParserSuccess", data = mapOf("text" to json.toString()))
            }
        } catch (e: Exception) {
            // An empty input is logged with a placeholder message instead of blank text.
            LoggerImpl.shared.error("configParser", data = mapOf("text" to data.ifEmpty { "config file is empty" }))
            null
        }
        handler(config)
    }
}
