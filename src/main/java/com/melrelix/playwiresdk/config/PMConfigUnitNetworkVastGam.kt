/*
 * Immutable value holding one code string, with equality defined by that code.
 */
package com.melrelix.playwiresdk.config

data class PMConfigUnitNetworkVastGam(
    val code: String
)
