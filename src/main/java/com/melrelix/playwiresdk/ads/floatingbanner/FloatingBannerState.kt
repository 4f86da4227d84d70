/*
 * States a floating banner passes through, from awaiting a banner to inline or cornered.
 */
package com.melrelix.playwiresdk.ads.floatingbanner

enum class FloatingBannerState{
    PREPARING,
    PREPARED,
    INLINE,
    CORNERED
}
