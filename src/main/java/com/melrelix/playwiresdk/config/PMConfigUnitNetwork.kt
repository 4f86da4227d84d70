/*
 * Describes one network attached to an ad unit, with optional per-type data. The mock instance
 * carries neither vast nor vastGam data, which validation accepts only if the network it names has
 * the Mock type.
 */
package com.melrelix.playwiresdk.config

data class PMConfigUnitNetwork(
    /** Network's name. Must match a field name in the config's `networks` dictionary. */
    val name: String,
    /** VAST network data. Used only if network type is `vast`. */
    val vast: PMConfigUnitNetworkVast?,
    /** VAST GAM network data. Used only if network type is `vastGam`. */
    val vastGam: PMConfigUnitNetworkVastGam?
) {
    companion object Default {
        val mock = PMConfigUnitNetwork("mock", null, null)
    }
}
