/*
 * Fetches a config file by URL and reports status, body, headers or error through one callback.
 */
package com.melrelix.playwiresdk.config

import java.net.URL

interface PWConfigLoaderExecutorInterface {
    fun requestConfigFile(
        url: URL,
        handler: (statusCode: Int?, response: String?, headers: Map<String, List<String>>?, error: Exception?) -> Unit
    )
}
