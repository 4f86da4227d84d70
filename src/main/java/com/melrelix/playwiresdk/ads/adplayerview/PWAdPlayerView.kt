/*
 * Hosts an ad's content inside a RelativeLayout with player controls: a mute toggle, an ad badge,
 * countdown text, and either a fullscreen toggle (MINIPLAYER) or a countdown close button
 * (FULLSCREEN). The constructor builds the child views in setupLayout and then positions them in
 * setupLayoutRules for the current orientation. Subclasses fill in hooks such as startAdContent,
 * onMutePressed, pause and resume. The first time the view is drawn while it and its ancestors are
 * visible, it reports the impression once and starts the content muted. A loading overlay runs a
 * timer that reveals the close button if loading stalls, and close informs the delegate and, for
 * banners, the ad.
 */
package com.melrelix.playwiresdk.ads.adplayerview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.melrelix.playwiresdk.R
import com.melrelix.playwiresdk.ads.PMAd
import com.melrelix.playwiresdk.ads.view.banner.PMBannerAd
import java.util.Timer
import java.util.TimerTask

/**
 * The lint warning is suppressed because the only constructor takes the ad and layout type, not
 * the standard (Context, AttributeSet) signature.
 */
@SuppressLint("ViewConstructor")
open class PWAdPlayerView(
    context: Context,
    internal val ad: PMAd,
    internal val layout: Layout.Type
) : RelativeLayout(context) {

    /**
     * Sizes and margins here are in dp and go through dpToPx, except where a rule uses them
     * directly; timeToCloseDefault is in seconds and loadingMaxTime in milliseconds.
     */
    companion object Layout {
        /**
         * Seconds used by the timeToClose getter when the config unit gives no value.
         */
        const val timeToCloseDefault = 15
        const val buttonWidth = 24
        const val adIconWidth = 25
        const val adIconHeight = 20
        const val adIconWidth_mini = 16
        const val adIconHeight_mini = 12
        /**
         * Milliseconds after startLoading before the close button is forced visible.
         */
        const val loadingMaxTime = 5000L

        enum class Type { FULLSCREEN, MINIPLAYER }

        /**
         * In the landscape branch, adContainerVerticalMargin is applied as the container's left
         * and right margins.
         */
        object Landscape {
            const val horizontalMargin = 45
            const val verticalMargin = 8
            const val adContainerVerticalMargin = 8
        }

        object Portrait {
            const val horizontalMargin = 10
            const val verticalMargin = 50
            const val adContainerVerticalMargin = 8
        }

        object Banner {
            const val margin = 8
        }
    }

    /**
     * Assigned in setupLayout; init runs that before setupLayoutRules reads it.
     */
    internal lateinit var adContentContainer: RelativeLayout
    /**
     * Created only for the FULLSCREEN layout; the fullscreen rule branches dereference it with !!,
     * so that layout depends on setupLayout having created it.
     */
    internal var countdownCloseButton: CountdownCloseButton? = null
    internal var delegate: PWAdPlayerViewDelegate? = null
    private lateinit var muteButton: CheckBox
    private lateinit var countdownTextView: TextView
    private lateinit var adImageView: ImageView
    private lateinit var loadingView: LoadingView
    /**
     * Created only for the MINIPLAYER layout, so the setters that touch it do nothing in
     * fullscreen.
     */
    private var fullscreenIcon: ImageView? = null
    /**
     * Set once by checkIfFullyVisible; after that, draw skips the visibility walk and the
     * impression is not reported again.
     */
    private var impressed = false
    /**
     * The loading Timer fires on its own background thread, so its UI changes are posted to the
     * main looper through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var loadingTimer: Timer? = null

    /**
     * Swaps the miniplayer icon between close and fullscreen; with no icon (FULLSCREEN) only the
     * flag changes.
     */
    internal var isFullScreen = false
        set(value) {
            field = value
            fullscreenIcon?.setImageResource(if (value) R.drawable.close_icon else R.drawable.fullscreen_icon)
        }

    /**
     * Both flags feed setControls; the close button needs both to be true, while the other
     * controls follow showControls alone.
     */
    internal var showControls = true
        set(value) {
            field = value
            setControls()
        }
    internal var showClose = true
        set(value) {
            field = value
            setControls()
        }

    /**
     * Order matters: the rules reference view ids and lateinit fields created in setupLayout. An
     * overriding setupLayout runs here, before the subclass's own property initializers.
     */
    init {
        setupLayout()
        setupLayoutRules(resources.configuration.orientation)
    }

    /**
     * Tells the delegate first, then notifies only banner ads that media finished (other ad types
     * skip the cast), then tears down the close button.
     */
    open fun close() {
        delegate?.closePressed(this)
        (ad as? PMBannerAd)?.notifyAdMediaFinishedPlaying()
        countdownCloseButton?.destroy()
    }

    /**
     * Runs on every redraw; once impressed is true, the ancestor walk is skipped.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (!impressed) {
            checkIfFullyVisible()
        }
    }

    /**
     * Returns milliseconds: the configured seconds times 1000, e.g. no config value gives 15 *
     * 1000 = 15000, and a config value of 5 gives 5000.
     */
    internal val timeToClose: Int
        get() {
            val timeToClose = ad.adLoader.configUnit?.timeToClose ?: timeToCloseDefault
            return timeToClose * 1000
        }

    /**
     * Backed by the checkbox state; setting it fires the checked-change listener, which swaps the
     * icon, but not the click listener, so onMutePressed runs only on user taps.
     */
    open var isMuted: Boolean
        get() = muteButton.isChecked
        set(value) {
            muteButton.isChecked = value
        }

    /**
     * Empty hooks in this class; subclasses that play media supply the behaviour.
     */
    open fun onMutePressed() {}

    open fun pause() {}

    open fun resume() {}

    /**
     * Zero clears the label rather than showing "0"; e.g. 3 shows "3".
     */
    fun setCountdown(value: Int) {
        countdownTextView.text = if (value == 0) "" else "$value"
    }

    /**
     * Generates ids for the views that relative rules anchor to (loading view, badge, mute button,
     * close button).
     */
    internal open fun setupLayout() {
        setBackgroundColor(Color.BLACK)
        adContentContainer = RelativeLayout(context)
        loadingView = LoadingView(context).apply { id = generateViewId() }
        // Stays hidden until startLoading shows it.
        loadingView.visibility = INVISIBLE
        adImageView = ImageView(context).apply { setImageResource(R.drawable.ad_icon) }
        adImageView.id = generateViewId()
        countdownTextView = TextView(context).apply { text = "" }
        countdownTextView.setTextColor(Color.WHITE)
        countdownTextView.gravity = Gravity.CENTER
        // Miniplayer uses the smaller icon variants; these two ids are captured by the
        // checked-change listener below.
        val volumeMuteIcon: Int = when (layout) {
            Layout.Type.MINIPLAYER -> R.drawable.volume_mute_icon_mini
            Layout.Type.FULLSCREEN -> R.drawable.volume_mute_icon
        }
        val volumeLowIcon: Int = when (layout) {
            Layout.Type.MINIPLAYER -> R.drawable.volume_low_icon_mini
            Layout.Type.FULLSCREEN -> R.drawable.volume_low_icon
        }
        muteButton = CheckBox(context).apply { id = generateViewId() }
        // Starts with the unmuted icon; the listener shows the mute icon while checked and the
        // low-volume icon while unchecked.
        muteButton.setButtonDrawable(volumeLowIcon)
        muteButton.setOnCheckedChangeListener { button, isChecked ->
            button.setButtonDrawable(if (!isChecked) volumeLowIcon else volumeMuteIcon)
        }
        muteButton.setOnClickListener { onMutePressed() }
        // Add order sets z-order: later children draw on top, so the loading overlay covers the
        // container and the fullscreen icon or close button is topmost.
        addView(adContentContainer)
        addView(adImageView)
        addView(countdownTextView)
        addView(muteButton)
        addView(loadingView)
        when (layout) {
            Layout.Type.MINIPLAYER -> {
                fullscreenIcon = ImageView(context)
                fullscreenIcon?.setImageResource(R.drawable.fullscreen_icon)
                fullscreenIcon?.setOnClickListener { delegate?.fullScreenPressed(this) }
                addView(fullscreenIcon)
            }
            Layout.Type.FULLSCREEN -> {
                // Here a missing config value gives 0 seconds for the button, whereas the
                // timeToClose getter falls back to timeToCloseDefault.
                val timeToClose = ad.adLoader.configUnit?.timeToClose ?: 0
                countdownCloseButton = CountdownCloseButton(context, timeToClose).apply { id = generateViewId() }
                countdownCloseButton?.setOnClickListener { close() }
                addView(countdownCloseButton)
            }
        }
    }

    /**
     * Takes the orientation as an argument so it can be applied again for a new configuration;
     * MINIPLAYER ignores it.
     */
    open fun setupLayoutRules(orientation: Int) {
        when (layout) {
            Layout.Type.MINIPLAYER -> {
                val adContainerLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                adContainerLayoutParams.addRule(ALIGN_PARENT_START)
                adContainerLayoutParams.addRule(ALIGN_PARENT_END)
                // The container spans the full width and runs from the top down to the row holding
                // the badge.
                adContainerLayoutParams.addRule(ABOVE, adImageView.id)
                adContainerLayoutParams.addRule(ALIGN_PARENT_TOP)
                adContainerLayoutParams.setMargins(0, Layout.Banner.margin, 0, Layout.Banner.margin)
                adContentContainer.layoutParams = adContainerLayoutParams
                if (fullscreenIcon != null) {
                    // Square icon: adIconWidth_mini is used for both width and height.
                    val fullscreenIconLayoutParams = LayoutParams(dpToPx(adIconWidth_mini), dpToPx(adIconWidth_mini))
                    fullscreenIconLayoutParams.addRule(ALIGN_PARENT_TOP)
                    fullscreenIconLayoutParams.addRule(ALIGN_PARENT_START)
                    fullscreenIconLayoutParams.setMargins(dpToPx(Layout.Banner.margin), dpToPx(Layout.Banner.margin), 0, 0)
                    fullscreenIcon?.layoutParams = fullscreenIconLayoutParams
                }
                // Bottom row, left to right: mute button at start, badge right of it, countdown
                // right of the badge, each offset by Banner.margin.
                val muteButtonLayoutParams = LayoutParams(dpToPx(adIconWidth_mini), dpToPx(adIconHeight_mini))
                muteButtonLayoutParams.addRule(ALIGN_PARENT_BOTTOM)
                muteButtonLayoutParams.addRule(ALIGN_PARENT_START)
                muteButtonLayoutParams.setMargins(dpToPx(Layout.Banner.margin), 0, 0, dpToPx(Layout.Banner.margin))
                muteButton.layoutParams = muteButtonLayoutParams
                val adImageViewLayoutParams = LayoutParams(dpToPx(adIconWidth_mini), dpToPx(adIconHeight_mini))
                adImageViewLayoutParams.addRule(ALIGN_PARENT_BOTTOM)
                adImageViewLayoutParams.addRule(RIGHT_OF, muteButton.id)
                adImageViewLayoutParams.setMargins(dpToPx(Layout.Banner.margin), 0, 0, dpToPx(Layout.Banner.margin))
                adImageView.layoutParams = adImageViewLayoutParams
                val countdownTextViewLayoutParams = LayoutParams(dpToPx(adIconWidth_mini), dpToPx(adIconWidth_mini))
                countdownTextViewLayoutParams.addRule(ALIGN_PARENT_BOTTOM)
                countdownTextViewLayoutParams.addRule(RIGHT_OF, adImageView.id)
                countdownTextViewLayoutParams.setMargins(dpToPx(Layout.Banner.margin), 0, 0, dpToPx(Layout.Banner.margin))
                countdownTextView.layoutParams = countdownTextViewLayoutParams
                val loadingLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                loadingLayoutParams.addRule(CENTER_IN_PARENT)
                loadingView.layoutParams = loadingLayoutParams
            }
            Layout.Type.FULLSCREEN -> {
                val loadingLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                loadingLayoutParams.addRule(CENTER_IN_PARENT)
                loadingView.layoutParams = loadingLayoutParams
                // Anything other than portrait, including an undefined orientation, takes the
                // landscape layout.
                when (orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        // Portrait: close top-start, countdown top-end, mute bottom-start, badge
                        // bottom-right, with the content container stacked vertically between the
                        // close button and the badge.
                        val closeButtonLayoutParams = LayoutParams(dpToPx(buttonWidth), dpToPx(buttonWidth))
                        closeButtonLayoutParams.addRule(ALIGN_PARENT_START)
                        closeButtonLayoutParams.addRule(ALIGN_PARENT_TOP)
                        closeButtonLayoutParams.setMargins(dpToPx(Layout.Portrait.horizontalMargin), dpToPx(Layout.Portrait.verticalMargin), 0, 0)
                        countdownCloseButton?.layoutParams = closeButtonLayoutParams
                        val countdownLayoutParams = LayoutParams(dpToPx(adIconWidth), dpToPx(adIconHeight))
                        countdownLayoutParams.addRule(ALIGN_PARENT_TOP)
                        countdownLayoutParams.addRule(ALIGN_PARENT_END)
                        countdownLayoutParams.setMargins(0, dpToPx(Layout.Portrait.verticalMargin), dpToPx(Layout.Portrait.horizontalMargin), 0)
                        countdownTextView.layoutParams = countdownLayoutParams
                        val muteButtonLayoutParams = LayoutParams(dpToPx(buttonWidth), dpToPx(buttonWidth))
                        muteButtonLayoutParams.addRule(ALIGN_PARENT_BOTTOM)
                        muteButtonLayoutParams.addRule(ALIGN_PARENT_START)
                        muteButtonLayoutParams.setMargins(dpToPx(Layout.Portrait.horizontalMargin), 0, 0, dpToPx(Layout.Portrait.verticalMargin))
                        muteButton.layoutParams = muteButtonLayoutParams
                        val adLayoutParams = LayoutParams(dpToPx(adIconWidth), dpToPx(adIconHeight))
                        adLayoutParams.addRule(ALIGN_PARENT_BOTTOM)
                        adLayoutParams.addRule(ALIGN_PARENT_RIGHT)
                        adLayoutParams.setMargins(0, 0, dpToPx(Layout.Portrait.horizontalMargin), dpToPx(Layout.Portrait.verticalMargin))
                        adImageView.layoutParams = adLayoutParams
                        val adContainerLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                        // Throws if the close button was not created; the rule needs its id as the
                        // anchor.
                        adContainerLayoutParams.addRule(BELOW, countdownCloseButton!!.id)
                        adContainerLayoutParams.addRule(ABOVE, adImageView.id)
                        adContainerLayoutParams.addRule(ALIGN_PARENT_START)
                        adContainerLayoutParams.addRule(ALIGN_PARENT_END)
                        adContainerLayoutParams.setMargins(0, dpToPx(Layout.Portrait.adContainerVerticalMargin), 0, dpToPx(Layout.Portrait.adContainerVerticalMargin))
                        adContentContainer.layoutParams = adContainerLayoutParams
                    }
                    else -> {
                        // Landscape: same corners with wider horizontal margins; the container
                        // sits between the close button and the badge horizontally and spans the
                        // full height.
                        val closeButtonLayoutParams = LayoutParams(dpToPx(buttonWidth), dpToPx(buttonWidth))
                        closeButtonLayoutParams.addRule(ALIGN_PARENT_START)
                        closeButtonLayoutParams.addRule(ALIGN_PARENT_TOP)
                        closeButtonLayoutParams.setMargins(dpToPx(Layout.Landscape.horizontalMargin), dpToPx(Layout.Landscape.verticalMargin), 0, 0)
                        countdownCloseButton?.layoutParams = closeButtonLayoutParams
                        val countdownLayoutParams = LayoutParams(dpToPx(adIconWidth), dpToPx(adIconHeight))
                        countdownLayoutParams.addRule(ALIGN_PARENT_TOP)
                        countdownLayoutParams.addRule(ALIGN_PARENT_END)
                        countdownLayoutParams.setMargins(0, dpToPx(Layout.Landscape.verticalMargin), dpToPx(Layout.Landscape.horizontalMargin), 0)
                        countdownTextView.layoutParams = countdownLayoutParams
                        val muteButtonLayoutParams = LayoutParams(dpToPx(buttonWidth), dpToPx(buttonWidth))
                        muteButtonLayoutParams.addRule(ALIGN_PARENT_BOTTOM)
                        muteButtonLayoutParams.addRule(ALIGN_PARENT_START)
                        muteButtonLayoutParams.setMargins(dpToPx(Layout.Landscape.horizontalMargin), 0, 0, dpToPx(Layout.Landscape.verticalMargin))
                        muteButton.layoutParams = muteButtonLayoutParams
                        val adLayoutParams = LayoutParams(dpToPx(adIconWidth), dpToPx(adIconHeight))
                        adLayoutParams.addRule(ALIGN_PARENT_BOTTOM)
                        adLayoutParams.addRule(ALIGN_PARENT_RIGHT)
                        adLayoutParams.setMargins(0, 0, dpToPx(Layout.Landscape.horizontalMargin), dpToPx(Layout.Landscape.verticalMargin))
                        adImageView.layoutParams = adLayoutParams
                        val adContainerLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                        adContainerLayoutParams.addRule(RIGHT_OF, countdownCloseButton!!.id)
                        adContainerLayoutParams.addRule(LEFT_OF, adImageView.id)
                        adContainerLayoutParams.addRule(ALIGN_PARENT_TOP)
                        adContainerLayoutParams.addRule(ALIGN_PARENT_BOTTOM)
                        adContainerLayoutParams.setMargins(dpToPx(Layout.Landscape.adContainerVerticalMargin), 0, dpToPx(Layout.Landscape.adContainerVerticalMargin), 0)
                        adContentContainer.layoutParams = adContainerLayoutParams
                    }
                }
            }
        }
    }

    /**
     * Called from viewFirstTimePresented; this class only starts muted, and subclasses extend it
     * to begin playback.
     */
    open fun startAdContent() {
        isMuted = true
    }

    /**
     * A zero delay, which the getter gives only when the config says 0, sets the button's filling
     * to 0 instead of running the animation.
     */
    open fun startCloseButtonAnimation() {
        if (timeToClose == 0) {
            countdownCloseButton?.setFilling(0)
        } else {
            countdownCloseButton?.startAnimating()
        }
    }

    /**
     * Each call creates a new Timer whose task fires once after loadingMaxTime unless stopLoading
     * cancels it first.
     */
    fun startLoading() {
        loadingTimer = Timer()
        loadingTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Cancelling from inside the task ends the timer thread after this single run.
                loadingTimer?.cancel()
                loadingTimer = null
                // Loading took too long: reveal the close button on the main thread
                mainHandler.post {
                    countdownCloseButton?.setFilling(0)
                    countdownCloseButton?.visibility = VISIBLE
                }
            }
        }, loadingMaxTime)
        loadingView.startAnimating()
        loadingView.visibility = VISIBLE
    }

    /**
     * Cancels the pending timeout so the close button is not forced visible; with no timer pending
     * it only hides and stops the overlay.
     */
    fun stopLoading() {
        loadingTimer?.cancel()
        loadingTimer = null
        loadingView.visibility = GONE
        loadingView.stopAnimating()
    }

    // Counts the impression the first time this view is drawn while it and all its ancestors are visible
    private fun checkIfFullyVisible() {
        // Returns without setting impressed, so the next draw checks again.
        if (isHidden(this)) {
            return
        }
        val loc = IntArray(2)
        this.getLocationInWindow(loc)
        impressed = true
        viewFirstTimePresented()
    }

    /**
     * Multiplies by screen density and truncates, e.g. 24 dp at density 2.0 gives 48 px and 25 dp
     * at 1.5 gives 37 px.
     */
    private fun dpToPx(dp: Int) = (dp * resources.displayMetrics.density).toInt()

    /**
     * Walks up the parent chain until a parent is not a ViewGroup; any INVISIBLE or GONE level
     * counts as hidden. Alpha and on-screen bounds are not checked.
     */
    private fun isHidden(view: ViewGroup?): Boolean {
        var currentView = view
        while (currentView != null) {
            if (currentView.visibility == INVISIBLE || currentView.visibility == GONE) {
                return true
            }
            currentView = currentView.parent as? ViewGroup
        }
        return false
    }

    /**
     * Hides with INVISIBLE rather than GONE, so views used as layout anchors keep their space and
     * the content container does not shift.
     */
    private fun setControls() {
        countdownCloseButton?.visibility = if (showControls && showClose) VISIBLE else INVISIBLE
        countdownTextView.visibility = if (showControls) VISIBLE else INVISIBLE
        muteButton.visibility = if (showControls) VISIBLE else INVISIBLE
        adImageView.visibility = if (showControls) VISIBLE else INVISIBLE
        fullscreenIcon?.visibility = if (showControls) VISIBLE else INVISIBLE
    }

    /**
     * Reports the impression before starting content, and runs only once because impressed is
     * already set.
     */
    private fun viewFirstTimePresented() {
        ad.notifyAdImpressed()
        startAdContent()
    }
}
