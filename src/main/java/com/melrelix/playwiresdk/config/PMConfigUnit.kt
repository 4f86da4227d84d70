package com.melrelix.playwiresdk.config

/** Ad unit. */
data class PMConfigUnit(
    /** Unit's name. */
    val name: String,
    /** Unit's presentation mode. */
    val mode: PMConfigUnitMode,
    /** Seconds to display interstitial built-in close button. */
    val timeToClose: Int?,
    /** Unit's size in case it is a banner. */
    val size: PMConfigUnitSize?,
    /** Unit's refresh settings in case it is a banner. */
    val refresh: PMConfigUnitRefresh?,
    /** Associated networks. */
    val networks: Array<PMConfigUnitNetwork>?
)
