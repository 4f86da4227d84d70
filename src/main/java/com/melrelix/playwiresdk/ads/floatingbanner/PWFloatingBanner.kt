/*
 * Moves a presenter's banner between an app-supplied inline ViewGroup and a floating corner view,
 * using a four-state machine. Setting inlineView reparents the banner through
 * presenter.bannerHolder and lays the floating view over the old or new container. Clearing it
 * while inline sends the banner to the corner. initializeState rebuilds the state from the
 * presenter whenever the banner changes. setupBannerDelegate sends player and banner events to the
 * presenter when inline and to this object when cornered, so full-screen and end-of-play handling
 * here apply only in the corner.
 */
package com.melrelix.playwiresdk.ads.floatingbanner

import android.view.View
import android.view.ViewGroup
import com.melrelix.playwiresdk.ads.PMAd
import com.melrelix.playwiresdk.ads.PWAdViewPresenter
import com.melrelix.playwiresdk.ads.PWAdViewPresenterDelegate
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerView
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerViewDelegate
import com.melrelix.playwiresdk.ads.view.banner.PMBannerAd
import com.melrelix.playwiresdk.ads.view.banner.PWBannerAdDelegate

class PWFloatingBanner : PWAdViewPresenterDelegate, PWBannerAdDelegate, PWAdPlayerViewDelegate {

    private val presenter: PWAdViewPresenter
    private val floatingView: PWFloatingView

    /**
     * Read only when the banner moves to the corner; changing it while cornered does not relayout.
     */
    var preferredCorner: FloatingViewCorner = FloatingViewCorner.BOTTOM_RIGHT

    var inlineView: ViewGroup? = null
        set(value) {
            // Assigning the same container again is a no-op.
            if (field == value) {
                return
            }

            when (state) {

                FloatingBannerState.PREPARING -> {// banner is not prepared to show
                    // Only the holder is forwarded; the state stays PREPARING until
                    // initializeState sees a banner.
                    presenter.bannerHolder = value
                }

                FloatingBannerState.PREPARED -> { // banner is prepared but not attached to mainView
                    // With a null value, the state stays PREPARED.
                    presenter.bannerHolder = value
                    if (value != null) {
                        state = FloatingBannerState.INLINE
                        setupBannerDelegate()
                    }
                }

                FloatingBannerState.INLINE -> { // banner is attached to some ViewGroup
                    // Still the previous container, because the field is assigned only after the
                    // when block.
                    val oldValue = inlineView
                    if (oldValue == null) { // something went wrong, we don't have reference to ViewGroup but were supposed to
                    } else { // banner moves from oldValue to value
                        // The floating view is shown over the old container before the holder
                        // changes, and hidden again once the banner is in the new container. When
                        // the new value is null, the banner then sits in the floating view as it
                        // moves to the corner.
                        floatingView.visibility = View.VISIBLE
                        floatingView.layoutSuperimposed(oldValue)
                        if (value != null) {
                            presenter.bannerHolder = value
                            floatingView.layoutSuperimposed(value)
                            floatingView.visibility = View.INVISIBLE
                        } else {
                            presenter.bannerHolder = floatingView
                            floatingView.layoutCornered(preferredCorner)
                            state = FloatingBannerState.CORNERED
                            setupBannerDelegate()
                        }
                    }
                }

                FloatingBannerState.CORNERED -> { // banner is attached to floatingView
                    // A null value while cornered changes nothing; the banner stays in the
                    // floating view.
                    if (value != null) { // banner moves from mainView to value
                        floatingView.layoutSuperimposed(value)
                        // Delegates are rerouted to the presenter before the holder changes, and
                        // the floating view is hidden.
                        floatingView.visibility = View.INVISIBLE
                        state = FloatingBannerState.INLINE
                        setupBannerDelegate()
                        presenter.bannerHolder = value
                    }
                }

            }
            // the field is updated last so the branches above still see the previous value
            field = value
        }

    /**
     * Starts as PREPARING and is recomputed from the presenter by initializeState.
     */
    private var state = FloatingBannerState.PREPARING

    constructor(presenter: PWAdViewPresenter, floatingView: PWFloatingView) {
        this.presenter = presenter

        this.floatingView = floatingView

        // Registering as the presenter's delegate is what makes banner changes call
        // initializeState.
        presenter.delegate = this
        floatingView.visibility = View.INVISIBLE

        initializeState()
    }

    /**
     * Steps through the states and stops at the first missing condition. With no banner, the state
     * is PREPARING. With a banner and a holder that is not the floating view, it is INLINE and the
     * floating view stays hidden. With the floating view as holder, it is CORNERED and visible.
     */
    private fun initializeState() {
        state = FloatingBannerState.PREPARING
        floatingView.visibility = View.INVISIBLE

        if (presenter.banner == null) {
            return
        }
        state = FloatingBannerState.PREPARED

        if (presenter.bannerHolder == null) {
            return
        }
        state = FloatingBannerState.INLINE
        setupBannerDelegate()

        if (presenter.bannerHolder != floatingView) {
            return
        }
        floatingView.visibility = View.VISIBLE
        state = FloatingBannerState.CORNERED
        setupBannerDelegate()
    }

    private fun setupBannerDelegate() {
        val adPlayerView = presenter.banner?.adView as? PWAdPlayerView

        // PREPARING and PREPARED clear both delegates, so no events reach either side.
        when (state) {
            FloatingBannerState.INLINE -> {
                adPlayerView?.delegate = presenter
                presenter.banner?.delegate = presenter
            }
            FloatingBannerState.CORNERED -> {
                adPlayerView?.delegate = this
                presenter.banner?.delegate = this
            }
            else -> {
                adPlayerView?.delegate = null
                presenter.banner?.delegate = null
            }
        }
    }

    fun cleanup() {
        presenter.cleanup()
        floatingView.visibility = View.INVISIBLE
        // The state is reset first, so clearing inlineView takes the PREPARING branch, which only
        // nulls the holder. If inlineView is already null, the setter returns early.
        state = FloatingBannerState.PREPARING
        inlineView = null
    }

    override fun didChangeAdPresenterBanner(presenter: PWAdViewPresenter, oldBanner: PMBannerAd?, newBanner: PMBannerAd?) {
        // the banner went away: hand the holder back to the inline view
        if (oldBanner != null && newBanner == null) {
            presenter.bannerHolder = inlineView
        }
        initializeState()
    }

    override fun closePressed(adPlayerView: PWAdPlayerView) {

    }

    override fun fullScreenPressed(adPlayerView: PWAdPlayerView) {
        // Only acts when cornered; inline taps go to the presenter through the delegate set by
        // setupBannerDelegate.
        if (state == FloatingBannerState.CORNERED) {
            floatingView.resolveFullScreen(adPlayerView)
        }
    }

    override fun adClicked(ad: PMAd) {

    }

    override fun adImpressed(ad: PMAd) {

    }

    override fun bannerAdFinishedPlaying(banner: PMBannerAd) {
        // Leaves full screen when the ad ends, but only when the banner is in the corner.
        if (state == FloatingBannerState.CORNERED) {
            floatingView.exitFullScreen(null)
        }
    }
}
