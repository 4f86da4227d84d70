package com.melrelix.playwiresdk.config

/** VAST network data. */
data class PMConfigUnitNetworkVast(
    /** VAST URL. */
    val url: String
)
