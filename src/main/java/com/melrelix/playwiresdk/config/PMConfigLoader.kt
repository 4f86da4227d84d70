/*
 * Builds a config loader that fetches raw config data through a retrying HTTP data loader and
 * hands it to a parser. loadConfig chains the two stages and reports the parsed config, or null,
 * through a single callback.
 */
package com.melrelix.playwiresdk.config

import android.content.Context
import java.lang.ref.WeakReference

class PMConfigLoader(
    private val dataLoader: PMDataLoaderInterface,
    private val configParser: PMConfigParserInterface
): PMConfigLoaderInterface {
    override fun loadConfig(handler: (PMConfig?) -> Unit) {
        // The callback keeps only a weak reference, so a pending download does not hold the loader
        // alive; if the loader has been collected, parsing is skipped and handler is not called.
        val weakSelf = WeakReference(this)
        // The loader's error argument is ignored, and missing data simply yields null.
        dataLoader.loadConfigData { configData, _ ->
            if (configData != null)
                weakSelf.get()?.configParser?.parseConfigData(configData, handler)
            else
                handler(null)
        }
    }

    companion object {
        fun create(context: Context, metadata: PMMetadata): PMConfigLoaderInterface {
            val params = mutableMapOf(
                "publisher" to metadata.publisher,
                "app" to metadata.application,
                "version" to metadata.version,
                "format" to "Native",  // Config loading request always uses "Native"
                "rampEnvironment" to metadata.rampEnvironment)
            val requestBuilder = PMRampRequestBuilder(metadata.publisher, metadata.application, metadata.rampEnvironment)
            val dataLoader = PMDataLoaderRetrier(PMHttpDataLoader(requestBuilder), -1, 20)
            val configParser = PMConfigParser()
            return PMConfigLoader(dataLoader, configParser)
        }
    }
}
