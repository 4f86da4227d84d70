/*
 * A close button that stays disabled and dimmed while a progress ring drains from 100 to 0 over
 * total seconds, then becomes enabled at full opacity. startAnimating drives a ValueAnimator whose
 * updates pass through setFilling. setFilling clamps the value, updates the ring and calls
 * removeAnimation once it reaches 0. pauseAnimating, resumeAnimating and destroy act on the same
 * animator.
 */
package com.melrelix.playwiresdk.ads.adplayerview

import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.melrelix.playwiresdk.R

internal class CountdownCloseButton(context: Context, private val total: Int) : FrameLayout(context) {

	private lateinit var crossIcon: ImageView
	private var circleProgressView: CircleProgressView? = null
	/**
	 * Counts down from 100 to 0, and filling mirrors the last value it emitted.
	 */
	private val animator = ValueAnimator.ofInt(100, 0)
	private var filling = 100

	init {
		setupLayout()
	}

	private fun removeAnimation() {
		// The cast holds because setupLayout places crossIcon inside a LinearLayout.
		crossIcon.layoutParams = (crossIcon.layoutParams as LinearLayout.LayoutParams).apply {
			setMargins(0, 0, 0, 0)
		}
		crossIcon.alpha = 1f
		isEnabled = true

		// Clearing the reference makes later setFilling calls skip the ring, though the ring view
		// itself stays attached.
		circleProgressView = null
		animator.cancel()
	}

	private fun setupLayout() {
		// Circle progress view
		circleProgressView = CircleProgressView(context).apply {
			layoutParams = LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
			)
		}

		addView(circleProgressView)

		// Close icon
		crossIcon = ImageView(context).apply {
			val margin = (6 * resources.displayMetrics.density).toInt()
			// filling is still 100 at construction, so the icon always starts with a 6dp margin
			// and 0.4 alpha.
			val defaultMargin = if (filling == 0) 0 else margin

			layoutParams = LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
			).apply {
				setMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin)
			}
			alpha = if (filling == 0) 1f else 0.4f
			setImageResource(R.drawable.close_icon)
		}

		val linearLayout = LinearLayout(context).apply {
			layoutParams = LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
			)
			orientation = LinearLayout.VERTICAL
			gravity = Gravity.CENTER
		}

		linearLayout.addView(crossIcon)

		addView(linearLayout)

		isEnabled = false
	}

	internal fun destroy() {
		animator.cancel()
	}

	internal fun pauseAnimating() {
		if (animator.isStarted && animator.isRunning) {
			animator.pause()
		}
	}

	internal fun resumeAnimating() {
		if (animator.isStarted && animator.isPaused) {
			animator.resume()
		}
	}

	fun setFilling(filling: Int) {
		this.filling = filling
		if (this.filling < 0) this.filling = 0
		if (this.filling > 100) this.filling = 100

		// For example, setFilling(-5) clamps to 0, enables the button and ends the countdown.
		isEnabled = this.filling == 0

		circleProgressView?.setProgress(this.filling)

		if (this.filling == 0) {
			removeAnimation()
		}
	}

	internal fun startAnimating() {
		// Returns early while the animator is started, running or paused, so repeated calls don't
		// restart the countdown.
		if (animator.isStarted || animator.isRunning || animator.isPaused) return

		// total is in seconds, and a total of 5 gives 5000 ms, so filling drops by about 20 each
		// second.
		animator.duration = (total * 1000).toLong()
		animator.interpolator = LinearInterpolator()

		animator.addUpdateListener {
			val newFilling = it.animatedValue as Int
			setFilling(newFilling)
		}

		animator.start()
	}
}
