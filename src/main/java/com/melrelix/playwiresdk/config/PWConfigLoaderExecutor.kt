/*
 * Sends one HTTPS request for a config file on a cached thread pool and reports the outcome
 * through a single handler call. The connection comes from an injectable factory, which by default
 * opens the URL directly (plain HTTP too, for a local host set by rallavel.configHost), and it is
 * disconnected once the attempt ends.
 */
package com.melrelix.playwiresdk.config

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection

class PWConfigLoaderExecutor internal constructor(
    private val executorService: ExecutorService = Executors.newCachedThreadPool(Executors.defaultThreadFactory()),
    private val connectionFactory: (url: URL) -> HttpURLConnection = { url ->
        url.openConnection() as HttpURLConnection
    }
) : PWConfigLoaderExecutorInterface {
    override fun requestConfigFile(
        url: URL,
        handler: (statusCode: Int?, response: String?, headers: Map<String, List<String>>?, error: Exception?) -> Unit
    ) {
        executorService.execute {
            val connection = connectionFactory(url)
            connection.setRequestProperty("Content-Type", "application/json; utf-8")
            connection.setRequestProperty("Rallavel-Sdk-Version", "13.1.0")
            try {
                // Reading responseCode sends the request, and both this and reading the body can
                // throw; any exception becomes a handler call where only the error is set.
                val statusCode = connection.responseCode
                val headers = connection.headerFields

                var content: String? = null
                // Any status except 200 is reported with the code alone, with content, headers and
                // error all null, so no body is read for these responses.
                if (statusCode != HttpsURLConnection.HTTP_OK) {
                    handler(statusCode, content, null, null)
                    return@execute
                }

                content = connection.inputStream.bufferedReader().use { it.readText() }

                handler(
                    statusCode,
                    content,
                    headers,
                    null
                )
            } catch (ex: Exception) {
                handler(null, null, null, ex)
            } finally {
                connection.disconnect()
            }
        }
    }
}
