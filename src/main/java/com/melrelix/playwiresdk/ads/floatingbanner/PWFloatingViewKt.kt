/*
 * Converts dp integers to pixels by display density, truncating any fractional pixel.
 */
@file:JvmName("PWFloatingViewKt")

package com.melrelix.playwiresdk.ads.floatingbanner

import android.content.Context

internal fun Int.dpToPx(context: Context): Int {
    val scale: Float = context.resources.displayMetrics.density
    return (this * scale).toInt()
}
