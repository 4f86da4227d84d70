/*
 * A winning header bid: the GAM request builder that carries the bidder's targeting.
 */
package com.melrelix.playwiresdk.headerbidding

import com.google.android.gms.ads.admanager.AdManagerAdRequest

data class PWAdBid(val value: AdManagerAdRequest.Builder)
