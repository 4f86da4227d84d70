/*
 * Carries publisher, application and version identifiers and decides the config environment. The
 * Context constructor reads the environment name from the app manifest meta-data and logs the
 * resulting metadata. The plain constructor leaves the environment at Production.
 */
package com.melrelix.playwiresdk.config

import android.content.Context
import android.content.pm.PackageManager

import com.melrelix.playwiresdk.Constants
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.info

class PMMetadata(val publisher: String, val application: String, val version: String) {

    enum class RampEnvironment {
        Staging,
        Production
    }

    var rampEnvironment: RampEnvironment = RampEnvironment.Production
        private set

    constructor(context: Context, publisher: String, application: String, version: String) : this(
        publisher,
        application,
        version
    ) {

        val app = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        // metaData is null when the manifest declares no meta-data
        val bundle = app.metaData
        this.rampEnvironment = try {
            // valueOf needs an exact, case-sensitive constant name, and a missing key gives an
            // empty name that matches none; so a value like "staging", or no entry at all, falls
            // back to Production.
            RampEnvironment.valueOf(bundle?.getString(Constants.InitRampEnvironmentKey) ?: "")
        } catch (e: Exception) {
            RampEnvironment.Production
        }

        LoggerImpl.shared.info(
            "SDKInitializationUserMetadata", "Initialization Metadata", hashMapOf(
                "publisher id" to publisher,
                "app id" to application,
                "version" to version,
                "ramp environment" to rampEnvironment,
            )
        )
    }
}
