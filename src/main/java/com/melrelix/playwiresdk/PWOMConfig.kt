/*
 * Partner name, version and optional API code for OM configuration.
 */
package com.melrelix.playwiresdk

data class PWOMConfig(
    val partnerName: String,
    val partnerVersion: String,
    val apiCode: Int?
)
