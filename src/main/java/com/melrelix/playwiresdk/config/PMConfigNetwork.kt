/*
 * A network config that wraps only its adapter type, with a shared mock instance.
 */
package com.melrelix.playwiresdk.config

data class PMConfigNetwork(val type: PMConfigNetworkType) {
    companion object Default {
        /** Mock network adapter config. */
        val mock = PMConfigNetwork(PMConfigNetworkType.Mock)
    }
}
