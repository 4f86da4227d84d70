package com.melrelix.playwiresdk.ads

import com.melrelix.playwiresdk.networks.PMNetwork

interface PMInternalAd : PMAd {
    val network: PMNetwork
}
