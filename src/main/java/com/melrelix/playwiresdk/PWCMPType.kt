/*
 * The consent management platform the SDK runs at start: Google's UMP, or none.
 */
package com.melrelix.playwiresdk

enum class PWCMPType {
    GoogleUmp,
    None
}
