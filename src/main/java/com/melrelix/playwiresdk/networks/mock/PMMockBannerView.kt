/*
 * Builds a RelativeLayout sized to the given unit size that shows the ad unit name as a bold white
 * 24sp label centered in it. All setup runs from init.
 */
package com.melrelix.playwiresdk.networks.mock

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.melrelix.playwiresdk.config.PMConfigUnitSize

internal class PMMockBannerView(context: Context, val adUnitName: String, size: PMConfigUnitSize) : RelativeLayout(context) {
    private lateinit var adUnitNameTextView: TextView

    init {
        this.apply {
            // A freshly created view has no layout params yet, so they are created here.
            layoutParams = ViewGroup.LayoutParams(size.width, size.height)
        }
        // setupLayout runs after the size is applied. Because adUnitNameTextView is lateinit,
        // nothing may read it before this call.
        setupLayout()
    }

    private fun setupLayout() {
        adUnitNameTextView = TextView(context).apply { setTextColor(Color.WHITE) }
        adUnitNameTextView.typeface = Typeface.DEFAULT_BOLD
        adUnitNameTextView.textSize = 24f
        adUnitNameTextView.gravity = Gravity.CENTER
        adUnitNameTextView.text = adUnitName
        addView(adUnitNameTextView)
        // LayoutParams here resolves to RelativeLayout.LayoutParams because this class extends
        // RelativeLayout, which is what makes addRule available.
        val rlParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        )
        rlParams.addRule(CENTER_IN_PARENT)
        adUnitNameTextView.layoutParams = rlParams
    }
}
