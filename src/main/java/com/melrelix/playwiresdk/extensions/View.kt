/*
 * View helpers: applyAspectRatio sets the height from the width and a width-to-height ratio,
 * either right away when layout is settled or after the next layout pass; getOrGenerateId assigns
 * an id only when the view has none; dp, setTextOrHide and setImageOrHide serve the native
 * renderers.
 */
package com.melrelix.playwiresdk.extensions

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import kotlin.math.roundToInt

internal fun View.applyAspectRatio(aspectRatio: Float?) {
    if (aspectRatio == null || aspectRatio <= 0) return
    if (isLaidOut && !isLayoutRequested) {
        if (width <= 0) return
        // For example, a width of 1080 and a ratio of 1.6 give a height of 675; the change is
        // posted so it runs later on the view's message queue.
        val targetHeight = (width / aspectRatio).roundToInt()
        val currentParams = layoutParams
        if (currentParams.height == targetHeight) return
        post { layoutParams = layoutParams?.apply { height = targetHeight } }
        return
    }
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // Removed first, so the listener reacts to only one layout pass.
            view.removeOnLayoutChangeListener(this)
            val laidOutWidth = view.width
            if (laidOutWidth <= 0) return
            val targetHeight = (laidOutWidth / aspectRatio).roundToInt()
            val params = view.layoutParams
            if (params.height == targetHeight) return
            post {
                layoutParams = layoutParams?.apply { height = targetHeight }
            }
        }
    })
}

fun View.getOrGenerateId(): Int {
    if (id == View.NO_ID) {
        id = View.generateViewId()
    }
    return id
}

/**
 * Density-independent pixels to pixels with the system display density.
 */
internal val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Shows the text, or hides the view when there is none.
 */
internal fun TextView.setTextOrHide(value: String?) {
    text = value
    visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/**
 * Shows the image, or hides the view when there is none.
 */
internal fun ImageView.setImageOrHide(drawable: Drawable?) {
    setImageDrawable(drawable)
    visibility = if (drawable == null) View.GONE else View.VISIBLE
}
