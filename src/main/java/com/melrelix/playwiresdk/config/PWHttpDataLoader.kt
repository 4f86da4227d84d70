/*
 * Fetches configuration text over HTTP and reports the outcome to a single callback as data,
 * headers and a retry flag. The request builder supplies the URL, the executor performs the
 * request, and the completion block turns transport errors and status codes into either a success
 * payload or a failure. The retry flag tells the caller whether trying again makes sense: true for
 * transport errors, missing statuses and non-4xx failures, false for an unbuildable URL or a 4xx.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.logger.LogLevel
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.info
import com.melrelix.playwiresdk.logger.warning
import java.net.URL

class PWHttpDataLoader(
    private val requestBuilder: PMHttpDataUrlRequestBuilderInterface,
    private val executor: PWConfigLoaderExecutorInterface = PWConfigLoaderExecutor()
) : PWDataLoaderInterface {

    /**
     * Each branch below calls handler once and then returns. Success passes (data, headers,
     * false), and every failure passes (null, null, retry).
     */
    override fun loadConfigData(handler: (data: String?, headers: Map<String, List<String>>?, retry: Boolean) -> Unit) {
        // Build config URL
        val requestUrl: URL = try {
            requestBuilder.makeConfigFileURL()
        } catch (e: Exception) {
            // Config URL could not be built, don't retry
            handler(null, null, false)
            return
        }

        executor.requestConfigFile(requestUrl) { statusCode, data, headers, error ->
            if (error != null) {
                LoggerImpl.shared.warning("configHttp", error.toString())
                // Error fetching the server configuration, shall retry
                handler(null, null, true)
                return@requestConfigFile
            }

            // A missing status becomes Int.MAX_VALUE, which lies outside both the 2xx and 4xx
            // ranges. For example, null goes to MAX_VALUE, gets a WARNING log and then retry true.
            val status = statusCode ?: Int.MAX_VALUE

            if (status in 200..299) {
                // The body is attached to the log under "config" only when it is non-null.
                // Otherwise the params map is empty.
                LoggerImpl.shared.info("configHttpSuccess", data = data?.let { mapOf("config" to it) } ?: emptyMap())
                handler(data, headers, false)
                return@requestConfigFile
            }

            // if 4xx error we don't want to retry
            val isReportableError = status in 400..499


            // A 404 is logged as ERROR and gives retry false. Any other non-2xx status, such as
            // 302 or 503, logs a WARNING and gives retry true.
            if (isReportableError) {
                LoggerImpl.shared.log(
                    LogLevel.ERROR, "configHttpFailure",
                    data = mapOf("status" to status)
                )
            } else {
                LoggerImpl.shared.log(
                    LogLevel.WARNING, "configHttpFailure",
                    data = mapOf("status" to status)
                )
            }

            // Retry flag is the inverse of reportable
            handler(null, null, !isReportableError)
        }
    }
}
