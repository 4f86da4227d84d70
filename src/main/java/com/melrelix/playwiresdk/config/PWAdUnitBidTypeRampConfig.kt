/*
 * Bidder kinds, each mapped by bidType to its lowercase string name.
 */
package com.melrelix.playwiresdk.config

enum class PWAdUnitBidTypeRampConfig {
    Amazon;

    internal fun bidType(): String = when (this) {
        Amazon -> "amazon"
    }
}
