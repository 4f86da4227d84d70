/*
 * Lists the views a custom native ad layout provides. Attribution, headline and media views are
 * required, while the others default to null and may be omitted.
 */
package com.melrelix.playwiresdk.ads.view.nativead

import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

interface PWNativeViewContentView {
    val adAttributionView: TextView
    val headlineTextView: TextView

    // Views with a default of null are optional when building a custom native ad view
    val bodyTextView: TextView? get() = null
    val callToActionButton: Button? get() = null
    val iconImageView: ImageView? get() = null
    val advertiserTextView: TextView? get() = null
    val starRatingView: ViewGroup? get() = null
    val storeTextView: TextView? get() = null
    val priceTextView: TextView? get() = null
    val mediaView: ViewGroup

    /**
     * Empty by default, so implementers only override it if they need the ad content.
     */
    fun didSetAdContent(adContent: PWNativeViewContent) {}
}
