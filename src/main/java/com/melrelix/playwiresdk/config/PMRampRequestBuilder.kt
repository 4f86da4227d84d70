/*
 * Builds the config file URL for a publisher and app, choosing the host by environment and then
 * appending fixed and id path segments; the rallavel.configHost system property overrides the host.
 */
package com.melrelix.playwiresdk.config

import android.net.Uri

import com.melrelix.playwiresdk.Constants

import java.net.MalformedURLException
import java.net.URL

class PMRampRequestBuilder(
    private val publisherId: String,
    private val appId: String,
    private val environment: PMMetadata.RampEnvironment
) : PMHttpDataUrlRequestBuilderInterface {
    @Throws(MalformedURLException::class)
    override fun makeConfigFileURL(): URL {
        // The system property "rallavel.configHost" points the request at another host, such as
        // a local server.
        val domain = System.getProperty("rallavel.configHost") ?: when (environment) {
            PMMetadata.RampEnvironment.Staging -> Constants.PMInitRampStagingHost
            PMMetadata.RampEnvironment.Production -> Constants.InitRampProductionHost
        }

        // Segments are appended as already encoded, so ids go in unchanged; e.g. publisher p1 and
        // app a2 give host/p1/apps/a2/mobile_config.json.
        val uri = Uri.parse(domain)
            .buildUpon()
            .appendEncodedPath(publisherId)
            .appendEncodedPath(Constants.InitRampAppsPath)
            .appendEncodedPath(appId)
            .appendEncodedPath(Constants.InitRampConfig)
            .build()

        return URL(uri.toString())
    }
}
