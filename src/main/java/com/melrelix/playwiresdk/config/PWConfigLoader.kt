/*
 * Turns a callback-based fetch-and-parse chain into one suspending call. The factory puts an HTTP
 * data loader inside a retrying loader, and a Ramp parser inside an adapter parser. loadConfig
 * asks the data loader for JSON, hands the JSON to the parser and resumes with the parsed config
 * plus the response headers. If a stage fails, loadConfig throws a PWInitError for that stage.
 */
package com.melrelix.playwiresdk.config

import android.content.Context
import com.melrelix.playwiresdk.init.PWInitError
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.info
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

class PWConfigLoader constructor(
    private val dataLoader: PWDataLoaderInterface, private val configParser: PWRampToPlatformAdapterConfigParser
) {

    companion object {
        /**
         * Publisher, app and Ramp environment both set up the request builder and go into the log
         * entry, which also carries the version and a fixed Ramp format tag; the log is written
         * only after construction.
         */
        fun create(context: Context, metadata: PWConfigFileMetadata): PWConfigLoader {
            val logMetadata = mutableMapOf<String, Any>(
                "publisher" to metadata.publisherId,
                "app" to metadata.appId,
                "version" to metadata.version,
                "format" to "Ramp",
                "rampEnvironment" to metadata.rampEnvironment
            )
            return PWConfigLoader(
                dataLoader = PWDataLoaderRetrier(
                        PWHttpDataLoader(
                        PMRampRequestBuilder(
                            publisherId = metadata.publisherId,
                            appId = metadata.appId,
                            environment = PMMetadata.RampEnvironment.valueOf(metadata.rampEnvironment.name)
                        ),
                    ),
                    count = -1,
                    timeInterval = 20L
                ),
                configParser = PWRampToPlatformAdapterConfigParser(PWRampConfigParser())
            ).also {
                LoggerImpl.shared.info("configMetadata", data = logMetadata)
            }
        }
    }

    suspend fun loadConfig(): PWConfigResponse = withContext(Dispatchers.IO) {
        // Suspends until the data loader's callback fires, and the retriable flag is not used at
        // this level. A null JSON string ends as ConfigLoadFailed and a null parse result as
        // ConfigParseFailed, so fetch and parse failures stay distinct.
        return@withContext suspendCancellableCoroutine { cont ->
            dataLoader.loadConfigData { jsonString, headers, _ ->
                if (jsonString != null) {
                    configParser.parseConfig(jsonString) {
                        if (it != null) {
                            cont.resume(PWConfigResponse(it, headers))
                        } else {
                            cont.resumeWithException(
                                PWInitError.ConfigParseFailed()
                            )
                        }
                    }
                } else {
                    cont.resumeWithException(PWInitError.ConfigLoadFailed())
                }
            }
        }
    }
}
