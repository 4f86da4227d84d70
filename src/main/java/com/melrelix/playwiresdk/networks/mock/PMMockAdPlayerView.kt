/*
 * Places a centered bold white label with the ad unit name inside the base player view's content
 * container. The label is created in setupLayout and positioned in setupLayoutRules, so
 * setupLayout must run before setupLayoutRules.
 */
package com.melrelix.playwiresdk.networks.mock

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView

import com.melrelix.playwiresdk.ads.PMAd
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerView

@Suppress("LeakingThis")
internal class PMMockAdPlayerView(context: Context, ad: PMAd, layout: PWAdPlayerView.Layout.Type) :
        PWAdPlayerView(context, ad, layout) {
    /**
     * This is lateinit because setupLayout creates it. If setupLayoutRules reads it before then,
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var adUnitNameTextView: TextView
    /**
     * The name is read from the loader's configuration on each use, since setupLayout runs in the
     * base constructor before this class's property initializers.
     */
    private val adUnitName: String get() = ad.adLoader.configuration.adUnitName

    override fun setupLayout() {
        super.setupLayout()
        adUnitNameTextView = TextView(context).apply { setTextColor(Color.WHITE) }
        adUnitNameTextView.typeface = Typeface.DEFAULT_BOLD
        adUnitNameTextView.textSize = 24f
        adUnitNameTextView.gravity = Gravity.CENTER
        adUnitNameTextView.text = adUnitName
        adContentContainer.addView(adUnitNameTextView)
    }

    override fun setupLayoutRules(orientation: Int) {
        // The base rules are applied first; the label then gets WRAP_CONTENT params with
        // CENTER_IN_PARENT.
        super.setupLayoutRules(orientation)
        val rlParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        adUnitNameTextView.layoutParams = rlParams
    }
}
