package com.melrelix.playwiresdk.config

/** Ad unit presentation mode. */
enum class PMConfigUnitMode {
    /** Ad unit is presented over the entire screen. Fullscreen/interstitial mode. */
    Interstitial,
    /** Ad unit is presented as part of content. Banner mode. */
    Banner,
}
