package com.melrelix.playwiresdk.ads.preconditions

import com.melrelix.playwiresdk.PWAdMode
import com.melrelix.playwiresdk.PWAdUnit

/**
 * Parameters needed for [AdModePrecondition].
 */
data class AdModePreconditionParams(
    val adUnit: PWAdUnit?,
    val mode: PWAdMode?
)
