/*
 * Holds one native ad's text, icon, rating and media aspect ratio, all nullable and mutable, and
 * is the type passed to didSetAdContent.
 */
package com.melrelix.playwiresdk.ads.view.nativead

import android.graphics.drawable.Drawable

class PWNativeViewContent (
    var headline: String? = null,
    var body: String? = null,
    var callToAction: String? = null,
    var advertiser: String? = null,
    var icon: Drawable? = null,
    var starRating: Double? = null,
    var store: String? = null,
    var price: String? = null,
    var mediaAspectRatio: Float? = null
)
