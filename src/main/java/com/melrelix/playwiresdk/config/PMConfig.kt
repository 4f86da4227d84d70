/*
 * Root of the parsed configuration: app settings, networks by key, and ad units.
 */
package com.melrelix.playwiresdk.config

data class PMConfig(
        val app: PMConfigApp?,
        val networks: Map<String, PMConfigNetwork>?,
        val units: Array<PMConfigUnit>?
)
