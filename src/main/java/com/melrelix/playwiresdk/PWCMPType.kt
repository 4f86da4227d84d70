/*
 * The consent management platform at start: Google's UMP run by the SDK, one the host app has
 * already launched itself, or none (requests then go out non-personalized).
 */
package com.melrelix.playwiresdk

enum class PWCMPType {
    GoogleUmp,
    AlreadyLaunched,
    None
}
