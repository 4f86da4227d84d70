/*
 * Turns config JSON into a PMConfig. Any parse error is printed to stderr and gives null instead
 * of being thrown.
 */
package com.melrelix.playwiresdk.config

import org.json.JSONObject

internal object PMConfigBuilder {

    internal fun configFromJson(json: JSONObject): PMConfig? {
        return try {
            createConfig(json)
        } catch (exception: Exception) {
            System.err.println(exception.message)

            null
        }
    }
}
