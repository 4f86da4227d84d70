/*
 * Receives click and impression callbacks for an ad.
 */
package com.melrelix.playwiresdk.ads

interface PWAdDelegate {
    fun adClicked(ad: PMAd)
    fun adImpressed(ad: PMAd)
}
