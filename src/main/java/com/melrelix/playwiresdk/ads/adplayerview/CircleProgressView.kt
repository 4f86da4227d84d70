/*
 * Draws a white, round-capped arc on a black background, and the arc's length follows a progress
 * value from 0 to 100. setProgress stores the value and invalidates the view, so onDraw rebuilds
 * the arc from the current width.
 */
package com.melrelix.playwiresdk.ads.adplayerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgressView : View {

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val rectF = RectF()
	private var progress: Int = 0

	init {
		setBackgroundColor(Color.BLACK)
		setLayerType(LAYER_TYPE_HARDWARE, null)
		paint.color = Color.WHITE
		paint.strokeWidth = 8f
		paint.strokeCap = Paint.Cap.ROUND
		paint.style = Paint.Style.STROKE
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		val centerX = width / 2f
		val centerY = height / 2f

		// The radius is taken from the width minus the stroke width, which keeps the 8px stroke
		// inside the view horizontally. Height does not enter the calculation.
		val radius = (width - paint.strokeWidth) / 2f
		rectF.set(
			centerX - radius,
			centerY - radius,
			centerX + radius,
			centerY + radius
		)

		// Progress 25 gives a 90-degree sweep. The arc starts at 270 (the top) with a negative
		// sweep, so it grows counterclockwise.
		val sweepAngle = (progress / 100f) * 360f

		canvas.drawArc(rectF, 270f, -sweepAngle, false, paint)
	}

	internal fun setProgress(progress: Int) {
		this.progress = progress
		invalidate()
	}
}
