/*
 * Stand-in for the IMA SDK's ad data class (no IMA here): the one linear ad a request holds.
 */
package com.google.ads.interactivemedia.v3.impl.data

import com.google.ads.interactivemedia.v3.api.Ad

class zzc internal constructor(override val adId: String, val clickThruUrl: String?) : Ad
