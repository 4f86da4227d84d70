/*
 * Shows three 16dp dots in a row that pulse in size one after another. setupLayout builds the dots
 * during construction. startAnimating creates one endlessly repeating scale animator per dot,
 * staggered by index, and stopAnimating cancels every animator gathered in the animators array.
 */
package com.melrelix.playwiresdk.ads.adplayerview

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melrelix.playwiresdk.R

class LoadingView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

	private val dotCount = 3
	private var dots = arrayOf<TextView>()
	private var animators = arrayOf<ObjectAnimator>()

	init {
		setupLayout()
	}

	/**
	 * Converts dp to whole pixels by truncating, so 16dp at density 2.0 gives 32px.
	 */
	private fun dpToPx(dp: Int): Int {
		val density = resources.displayMetrics.density
		return (dp * density).toInt()
	}

	private fun setupLayout() {
		orientation = HORIZONTAL

		val dotSizePx = dpToPx(16)
		val dotMarginPx = dpToPx(8)

		repeat(dotCount) {
			TextView(context).apply {
				background = ContextCompat.getDrawable(context, R.drawable.loading_dot)
				layoutParams = LayoutParams(dotSizePx, dotSizePx).apply {
					marginEnd = dotMarginPx
				}
			}.also {
				addView(it)
				dots += it
			}
		}
	}

	fun startAnimating() {
		// Within each 1-second cycle, the keyframes take a dot from 10% size to full size at the
		// midpoint and back again.
		val scaleXHolder = PropertyValuesHolder.ofKeyframe(
			"scaleX",
			Keyframe.ofFloat(0f, 0.1f),
			Keyframe.ofFloat(0.5f, 1f),
			Keyframe.ofFloat(1f, 0.1f)
		)

		val scaleYHolder = PropertyValuesHolder.ofKeyframe(
			"scaleY",
			Keyframe.ofFloat(0f, 0.1f),
			Keyframe.ofFloat(0.5f, 1f),
			Keyframe.ofFloat(1f, 0.1f)
		)

		dots.forEachIndexed { index, view ->
			val animator = ObjectAnimator.ofPropertyValuesHolder(
				view, scaleXHolder, scaleYHolder
			).apply {
				duration = 1000
				// Dots 0, 1 and 2 start at 0, 200 and 400 ms, which makes the pulse move across
				// the row.
				startDelay = (index * 200).toLong()
				repeatCount = ObjectAnimator.INFINITE
				start()
			}
			// Each call appends new animators, and stopAnimating cancels every one collected so
			// far.
			animators += animator
		}
	}

	fun stopAnimating() {
		animators.forEach { it.cancel() }
	}
}
