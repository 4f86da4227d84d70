/*
 * Contract for fetching a config file asynchronously and reporting its status, body or error.
 */
package com.melrelix.playwiresdk.config

import java.net.URL

interface PMConfigLoaderExecutorInterface {
    fun requestConfigFile(url: URL, handler: (responseCode: Int?, result: String?, error: Exception?) -> Unit)
}
