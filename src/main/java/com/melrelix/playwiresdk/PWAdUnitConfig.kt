/*
 * Module-only value pairing a server config string and an ad unit id with optional sizes.
 */
package com.melrelix.playwiresdk

data class PWAdUnitConfig internal constructor(
    val serverConfig: String,
    val adUnitId: String,
    val adSizes: List<PWAdSize>?
)
