/*
 * Performs an HTTPS GET (plain HTTP for a local host set by rallavel.configHost) of a config file
 * on a background thread and reports the outcome through one callback. On 200 it passes the status
 * and the body, on any other status only the status, and on an exception only the error.
 */
package com.melrelix.playwiresdk.config

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

internal class PMConfigLoaderExecutor: PMConfigLoaderExecutorInterface {
    /**
     * The cached pool is created on the first request, reuses idle threads and spawns new ones as
     * needed.
     */
    private val executor by lazy { Executors.newCachedThreadPool(Executors.defaultThreadFactory()) }

    override fun requestConfigFile(url: URL, handler: (responseCode: Int?, result: String?, error: Exception?) -> Unit) {
        executor.execute {
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            conn.setRequestProperty("Content-Type", "application/json; utf-8")
            try {
                // Reading responseCode sends the request, so connect or timeout failures surface
                // here and reach the catch block.
                if (conn.responseCode != 200) {
                    handler(conn.responseCode, null, null)
                    return@execute
                }
                val responseString = conn.inputStream.bufferedReader().use { bufferedReader -> bufferedReader.readText() }
                handler(conn.responseCode, responseString, null)
            } catch (e: Exception) {
                handler(null, null, e)
            } finally {
                // Runs on every path, including the early return for non-200 codes.
                conn.disconnect()
            }
        }
    }
}
