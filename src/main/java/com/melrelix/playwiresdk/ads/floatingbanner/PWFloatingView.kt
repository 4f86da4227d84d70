/*
 * Shows a floating player as its own application window and positions it by rewriting one shared
 * WindowManager.LayoutParams object, then pushing it with updateViewLayout. It has three
 * placements: pinned to a screen corner using corneredSize and corneredMargins, laid over a target
 * view, or full screen. Full screen saves a copy of the prior position and size so exitFullScreen
 * can restore it. Touches drag the window by its raw screen offset, and lifting the finger
 * animates it to the nearest corner. The view adds itself to the window in init, so cleanup must
 * be called to take it off.
 */
package com.melrelix.playwiresdk.ads.floatingbanner

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.PixelFormat
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import androidx.core.graphics.Insets

import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerView

import kotlin.math.pow
import kotlin.math.sqrt

class PWFloatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Margins are used as pixels, with no dp conversion, when corner positions are computed by
     * both layoutCornered and snapToNearestAvailableCorner.
     */
    var corneredMargins = Insets.NONE
    private val windowManager: WindowManager
    /**
     * The only params object every placement mutates in place; a change shows only after
     * windowManager.updateViewLayout is called with it.
     */
    private var windowLayoutParams: WindowManager.LayoutParams? = null

    /**
     * Snapshot taken on ACTION_DOWN: the finger's raw screen point and the window origin. Each
     * move is placed as origin plus finger delta.
     */
    private var initialTouchX = 0f
    private var initialTouchY = 0f
    private var initialX = 0
    private var initialY = 0
    private val corners: List<FloatingViewCorner>

    private var isPanEnabled = false
    /**
     * Set while a snap animation runs, so a release during it does not start a second snap;
     * cleared on end or cancel.
     */
    private var isSnapping = false
    /**
     * The snap or size animation started last; cleanup cancels it so no frame lands on the removed
     * window.
     */
    private var runningAnimation: AnimatorSet? = null

    private var isFullScreen = false
    /**
     * Set by enterFullScreen and cleared by exitFullScreen; holds only x, y, width, height and
     * gravity.
     */
    private var originalLayoutParams: WindowManager.LayoutParams? = null

    /**
     * Given in dp and converted with dpToPx; at density 2.0 the default 180x150 becomes 360x300
     * px.
     */
    internal var corneredSize = Size(180, 150)

    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The window starts at 0x0 until a layout method sizes it. Top-start gravity makes x and y
        // offsets from the top-left, and FLAG_NOT_FOCUSABLE keeps key focus away from it.
        windowLayoutParams = WindowManager.LayoutParams(
            0, 0,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
        }
        windowManager.addView(this, windowLayoutParams)

        // The order matters on ties: the snap search keeps the first corner at a strictly smaller
        // distance, so an equal tie goes to BOTTOM_LEFT.
        corners = listOf(
            FloatingViewCorner.BOTTOM_LEFT,
            FloatingViewCorner.BOTTOM_RIGHT,
            FloatingViewCorner.TOP_LEFT,
            FloatingViewCorner.TOP_RIGHT
        )
    }

    /**
     * Restores the pre-fullscreen layout first, passing no player, so the player's fullScreen flag
     * is not reset here; then stops any running animation and removes the window at once.
     */
    internal fun cleanup() {
        runningAnimation?.cancel()
        if (isFullScreen) {
            exitFullScreen(null)
        }
        windowManager.removeViewImmediate(this)
    }

    /**
     * Four animators change the same params object, and each update pushes the whole object, so
     * one frame can cause up to four layout updates. Completion runs on end or cancel. If params
     * are null nothing animates and completion is never called.
     */
    internal fun animate(
        targetX: Int,
        targetY: Int,
        width: Int,
        height: Int,
        duration: Long,
        completion: (() -> Unit)?
    ) {
        windowLayoutParams?.let { layoutParams ->
            val xAnimator = ValueAnimator.ofInt(layoutParams.x, targetX)
            val yAnimator = ValueAnimator.ofInt(layoutParams.y, targetY)
            val widthAnimator = ValueAnimator.ofInt(layoutParams.width, width)
            val heightAnimator = ValueAnimator.ofInt(layoutParams.height, height)

            xAnimator.interpolator = AccelerateDecelerateInterpolator()
            yAnimator.interpolator = AccelerateDecelerateInterpolator()
            widthAnimator.interpolator = AccelerateDecelerateInterpolator()
            heightAnimator.interpolator = AccelerateDecelerateInterpolator()

            xAnimator.duration = duration
            yAnimator.duration = duration
            widthAnimator.duration = duration
            heightAnimator.duration = duration

            xAnimator.addUpdateListener {
                layoutParams.x = it.animatedValue as Int
                windowManager.updateViewLayout(this@PWFloatingView, layoutParams)
            }
            yAnimator.addUpdateListener {
                layoutParams.y = it.animatedValue as Int
                windowManager.updateViewLayout(this@PWFloatingView, layoutParams)
            }
            widthAnimator.addUpdateListener {
                layoutParams.width = it.animatedValue as Int
                windowManager.updateViewLayout(this@PWFloatingView, layoutParams)
            }
            heightAnimator.addUpdateListener {
                layoutParams.height = it.animatedValue as Int
                windowManager.updateViewLayout(this@PWFloatingView, layoutParams)
            }

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(xAnimator, yAnimator, widthAnimator, heightAnimator)
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    completion?.invoke()
                }
                override fun onAnimationCancel(animation: Animator) {
                    completion?.invoke()
                }
            })
            runningAnimation = animatorSet
            animatorSet.start()
        }
    }

    internal fun exitFullScreen(adPlayerView: PWAdPlayerView?) {
        // Returns early when not full screen and nothing was saved, so a repeated call does
        // nothing.
        if (!isFullScreen && originalLayoutParams == null) { return }

        originalLayoutParams?.let {
            updateViewLayout(it.x, it.y, it.width, it.height)
        }

        isFullScreen = false
        // The player's flag is cleared only when a player is passed in.
        adPlayerView?.isFullScreen = false
        originalLayoutParams = null
    }

    internal fun layoutCornered() {
        layoutCornered(FloatingViewCorner.BOTTOM_RIGHT)
    }

    /**
     * Uses the display width and height minus the converted size and margins. For example, width
     * 1080, viewWidth 360 and right margin 16 give x = 704 for the right corners.
     */
    internal fun layoutCornered(corner: FloatingViewCorner) {
        val viewWidth = corneredSize.width.dpToPx(context)
        val viewHeight = corneredSize.height.dpToPx(context)

        val (originX, originY) = when (corner) {
            FloatingViewCorner.BOTTOM_RIGHT -> Pair(context.resources.displayMetrics.widthPixels - viewWidth - corneredMargins.right, context.resources.displayMetrics.heightPixels - viewHeight - corneredMargins.bottom)
            FloatingViewCorner.TOP_RIGHT -> Pair(context.resources.displayMetrics.widthPixels - viewWidth - corneredMargins.right, corneredMargins.top)
            FloatingViewCorner.BOTTOM_LEFT -> Pair(corneredMargins.left, context.resources.displayMetrics.heightPixels - viewHeight - corneredMargins.bottom)
            FloatingViewCorner.TOP_LEFT -> Pair(corneredMargins.left, corneredMargins.top)
        }

        isPanEnabled = true

        updateViewLayout(originX, originY, viewWidth, viewHeight)
    }

    /**
     * Puts the window exactly over targetView, using its location in the window and its current
     * pixel size.
     */
    internal fun layoutSuperimposed(targetView: ViewGroup) {
        val statusBarHeight = calculateStatusBarHeight()
        val xy = IntArray(2)
        targetView.getLocationInWindow(xy)
        val originX = xy[0]
        // Takes the status bar height off the target's window y; a target at y=400 under a 63px
        // bar gives y=337.
        val originY = xy[1] - statusBarHeight
        val width = targetView.width
        val height = targetView.height

        isPanEnabled = false

        updateViewLayout(originX, originY, width, height)
    }

    /**
     * Tracks the pan while still letting children receive events, since the return value is
     * super's; panning is skipped in full screen.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isFullScreen) {
            return super.onInterceptTouchEvent(ev)
        }
        handlePan(ev)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (isFullScreen) {
            return super.onTouchEvent(event)
        }
        if (event?.action == MotionEvent.ACTION_UP) {
            performClick()
        }
        // handlePan runs first on every event, and it returns true in every branch, so the result
        // is always super.onTouchEvent's.
        return handlePan(event) && super.onTouchEvent(event)
    }

    internal fun resolveFullScreen(adPlayerView: PWAdPlayerView) {
        if (!isFullScreen) {
            enterFullScreen(adPlayerView)
        } else {
            exitFullScreen(adPlayerView)
        }
    }

    /**
     * Does nothing when params are null; otherwise it overwrites all four fields and pushes them
     * in one call.
     */
    internal fun updateViewLayout(targetX: Int, targetY: Int, width: Int, height: Int) {
        windowLayoutParams?.let {
            it.x = targetX
            it.y = targetY
            it.width = width
            it.height = height
            windowManager.updateViewLayout(this@PWFloatingView, it)
        }
    }

    /**
     * Returns 0 when the context is not an Activity or the visible frame starts at the top;
     * otherwise returns the platform status_bar_height dimension.
     */
    private fun calculateStatusBarHeight(): Int {
        val activity = context as? Activity ?: return 0
        val window = activity.window
        val rect = Rect()
        window.decorView.getWindowVisibleDisplayFrame(rect)
        return if (rect.top != 0) {
            val resources: Resources = context.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * The snapshot must be taken before the update below, because that update mutates the same
     * params object it copies from.
     */
    private fun enterFullScreen(adPlayerView: PWAdPlayerView) {
        isFullScreen = true
        adPlayerView.isFullScreen = isFullScreen

        windowLayoutParams?.let {
            val currentLayoutParams = WindowManager.LayoutParams(
                it.width,
                it.height,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
            currentLayoutParams.gravity = Gravity.TOP or Gravity.START
            currentLayoutParams.x = it.x
            currentLayoutParams.y = it.y
            originalLayoutParams = currentLayoutParams
        }

        updateViewLayout(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * A finger down at rawX 500 with window x 700 that moves to rawX 450 puts the window at x 650.
     * A null event, or any event while panning is off (laid over a view), only returns true.
     */
    private fun handlePan(event: MotionEvent?): Boolean {
        if (event == null || !isPanEnabled) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                initialTouchX = event.rawX
                initialTouchY = event.rawY
                initialX = windowLayoutParams?.x ?: 0
                initialY = windowLayoutParams?.y ?: 0
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = event.rawX - initialTouchX
                val deltaY = event.rawY - initialTouchY

                windowLayoutParams?.let {
                    it.x = (initialX + deltaX).toInt()
                    it.y = (initialY + deltaY).toInt()
                }
                windowManager.updateViewLayout(this, windowLayoutParams)
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (!isSnapping) {
                    snapToNearestAvailableCorner()
                }
                return true
            }
            else -> return true
        }
    }

    /**
     * Squares the distance terms by way of Double; only called with exponent 2.
     */
    private fun pow(base: Float, exponent: Int): Float {
        return base.toDouble().pow(exponent.toDouble()).toFloat()
    }

    /**
     * Uses the view's current measured width and height, not corneredSize, and compares the
     * window's top-left to each corner's top-left.
     */
    private fun snapToNearestAvailableCorner() {
        isSnapping = true

        windowLayoutParams?.let {
            val screenWidth = context.resources.displayMetrics.widthPixels
            val screenHeight = context.resources.displayMetrics.heightPixels

            val insets = corneredMargins
            var closestX = it.x
            var closestY = it.y
            var shortestDistance = Double.MAX_VALUE

            // Screen 1080x1920, view 360x300, zero margins, window at (600,1500): BOTTOM_RIGHT
            // (720,1620) is about 170 away and BOTTOM_LEFT (0,1620) about 612, so BOTTOM_RIGHT
            // wins.
            corners.forEach { corner ->

                val (cornerX, cornerY) = when (corner) {
                    FloatingViewCorner.BOTTOM_RIGHT -> Pair(screenWidth - width - insets.right, screenHeight - height - insets.bottom)
                    FloatingViewCorner.BOTTOM_LEFT -> Pair(insets.left, screenHeight - height - insets.bottom)
                    FloatingViewCorner.TOP_RIGHT -> Pair(screenWidth - width - insets.right, insets.top)
                    FloatingViewCorner.TOP_LEFT -> Pair(insets.left, insets.top)
                }

                val distance = sqrt(pow(cornerX.toFloat() - it.x, 2) + pow(cornerY.toFloat() - it.y, 2)).toDouble()
                if (distance < shortestDistance) {
                    shortestDistance = distance
                    closestX = cornerX
                    closestY = cornerY
                }
            }

            // Moves x and y together over 250 ms; width and height are left unchanged.
            val xAnimation = ValueAnimator.ofInt(it.x, closestX)
            val yAnimation = ValueAnimator.ofInt(it.y, closestY)

            xAnimation.duration = 250
            yAnimation.duration = 250

            xAnimation.interpolator = AccelerateDecelerateInterpolator()
            yAnimation.interpolator = AccelerateDecelerateInterpolator()

            xAnimation.addUpdateListener { animation ->
                it.x = animation.animatedValue as Int
                windowManager.updateViewLayout(this, it)
            }

            yAnimation.addUpdateListener { animation ->
                it.y = animation.animatedValue as Int
                windowManager.updateViewLayout(this, it)
            }

            val animationSet = AnimatorSet()
            animationSet.playTogether(xAnimation, yAnimation)
            // Clearing the flag on both end and cancel lets a later release snap again.
            animationSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isSnapping = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isSnapping = false
                }
            })
            runningAnimation = animationSet
            animationSet.start()
        }
    }
}
