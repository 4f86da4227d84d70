/*
 * Describes a config file: its publisher, app, version and whether it targets staging or
 * production.
 */
package com.melrelix.playwiresdk.config

/**
 * Configuration file metadata
 */
data class PWConfigFileMetadata(
    val publisherId: String,
    val appId: String,
    val version: String,
    val rampEnvironment: RampEnvironment
) {
    enum class RampEnvironment {
        Staging,
        Production
    }
}
