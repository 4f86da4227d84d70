/*
 * Extensions that convert dp to pixels, micro-units to revenue, and force a view's measured size.
 */
package com.melrelix.playwiresdk

import android.content.Context
import android.util.TypedValue
import android.view.View

import com.google.android.gms.ads.AdValue

/**
 * Converts with the display density and truncates toward zero, so 10 dp at density 2.75 gives 27,
 * not 28.
 */
fun Number.dpToPx(context: Context) : Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
        context.resources.displayMetrics
    ).toInt()
}

/**
 * Micro-units to currency units: 1500000 becomes 1.5.
 */
val AdValue.revenue: Double
    get() = valueMicros / 1_000_000.0

/**
 * Measures the view at an exact pixel size from dp.
 */
fun View.setSize(widthDp: Int, heightDp: Int) {
    val widthSpec = View.MeasureSpec.makeMeasureSpec(widthDp.dpToPx(context), View.MeasureSpec.EXACTLY)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(heightDp.dpToPx(context), View.MeasureSpec.EXACTLY)

    // Only measure runs here, so no layout pass follows.
    measure(widthSpec, heightSpec)
    invalidate()
}
