/*
 * Where an ad is in its load life cycle.
 */
package com.melrelix.playwiresdk.ads

enum class AdLoadStatus {
    None,
    Prepared,
    Loading,
    Loaded,
    Failed,
    Destroyed
}
