/*
 * Fetches config text over HTTP and maps each outcome to the loader contract's data and retriable
 * flag. The URL comes from requestBuilder, the request runs on executor, and failures are logged
 * through the shared logger.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.logger.warning

class PMHttpDataLoader(
    private val requestBuilder: PMHttpDataUrlRequestBuilderInterface,
    private val executor: PMConfigLoaderExecutorInterface = PMConfigLoaderExecutor()
) : PMDataLoaderInterface {
    override fun loadConfigData(handler: (String?, Boolean) -> Unit) {
        // A URL that cannot be built is reported as a non-retriable failure, and no request is
        // made.
        val url = try {
            requestBuilder.makeConfigFileURL()
        } catch (e: Exception) {
            LoggerImpl.shared.error(
                "ConfigDataLoadingHttpBadRequest",
                "Config failed bad request",
            )
            handler(null, false);
            return
        }

        executor.requestConfigFile(url) { statusCode: Int?, data: String?, error: Exception? ->
            if (error != null) {
                LoggerImpl.shared.warning(
                    "ConfigDataLoadingHttpNoNetwork",
                    "Config failed no network available",
                )
                // Transport errors count as temporary, so a wrapping retrier may try again.
                handler(null, true)
            } else if (200 <= (statusCode ?: Int.MAX_VALUE) && (statusCode ?: Int.MAX_VALUE) < 300) {
                handler(data, false)
            } else {
                LoggerImpl.shared.error(
                    "ConfigDataLoadingHttpBadResponse",
                    "Config failed bad response", mapOf(
                        "request" to url.toString(),
                        "status code" to (statusCode ?: Int.MAX_VALUE)
                    )
                )
                // Only 4xx failures are final; e.g. 404 gives false, while 503 or a missing status
                // gives true.
                handler(
                    null,
                    !(400 <= (statusCode ?: Int.MAX_VALUE) && (statusCode ?: Int.MAX_VALUE) < 500)
                );
            }
        }
    }
}
