/*
 * Keeps one loaded banner ad view inside a holder view group supplied by the caller, and moves
 * that view whenever the holder, the banner or the full-screen state changes. Construction starts
 * a load whose callback, updateBanner, swaps banners in. If the loader's context is an
 * AppCompatActivity, construction also registers the presenter as a lifecycle observer, so a
 * player ad pauses and resumes with the activity. Holders that implement
 * PWAdViewPresenterViewHolder are told before an ad is added and after one is removed. Full screen
 * moves the ad view into a window added through WindowManager, and each move is wrapped in the
 * banner's context-change calls.
 */
package com.melrelix.playwiresdk.ads

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerView
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerViewDelegate
import com.melrelix.playwiresdk.ads.view.banner.PMBannerAd
import com.melrelix.playwiresdk.ads.view.banner.PWBannerAdDelegate
import com.melrelix.playwiresdk.loader.PMBannerAdLoader
import com.melrelix.playwiresdk.loader.PWAdLoaderBuilder

/**
 *  Helper class that provides automatic placement, instantiation and layout of banner ad objects.
 *  Use as a simpler alternative to manual banner placement and lifecycle management.
 */
class PWAdViewPresenter(private val bannerLoader : PMBannerAdLoader) : PWBannerAdDelegate, PWAdPlayerViewDelegate,
    DefaultLifecycleObserver {

    /**
     * Builds the banner loader from an ad unit name; loading still starts in init.
     */
    constructor(context: Context, adUnitName: String) : this(
        PWAdLoaderBuilder(adUnitName).buildBannerAdLoader(context)
    )

    var delegate: PWAdViewPresenterDelegate? = null
    /**
     * True while the ad view is attached to the window manager instead of bannerHolder.
     */
    private var isFullScreen = false
    private var windowManager: WindowManager? = null
    /**
     * Assigning a holder moves the current banner into it. With no banner yet, only the field
     * changes, and a later updateBanner places the ad. A move counts as a context change only when
     * both the old and the new holder are non-null, so setting null just detaches the view.
     */
    var bannerHolder: ViewGroup? = null
        set(newBannerHolder) {
            // A full-screen ad view goes back to the old holder first, so it can move on.
            exitFullscreen()

            // cache previous bannerHolder
            val prevBannerHolder = field

            // replace the bannerHolder
            field = newBannerHolder

            // check if there is an ad to place
            val banner = banner ?: return

            // check if this is a context change (to or from compose)
            val isContextChange = newBannerHolder != null && prevBannerHolder != null

            // remove the ad from any existing banner holder
            prevBannerHolder?.let {
                // The context-change notice comes before removal so the banner sees the whole
                // move.
                if (isContextChange) {banner.willStartContextChange()}
                remove(banner.adView)
                (it as? PWAdViewPresenterViewHolder)?.didEndPresentingAd(this, false)
            }

            // add the ad to the now assigned banner holder (if not null)
            bannerHolder?.let {
                (it as? PWAdViewPresenterViewHolder)?.willStartPresentingAd(this, false)
                // bannerHolder here already reads the new value assigned above.
                present(banner.adView, it)
                if (isContextChange) {banner.didEndContextChange()}
            }
        }

    /**
     * Replaces the ad view's layout params so it fills the holder.
     */
    private fun present(bannerView: ViewGroup, bannerHolder : ViewGroup) {
        // make the child a match_parent
        bannerView.layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        // add the ad view
        bannerHolder.addView(bannerView)
    }

    private fun remove(bannerView: ViewGroup) {
        // remove the ad - if it is currently assigned to any view
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
    }

    /**
     * Changed only by updateBanner and cleanup.
     */
    internal var banner: PMBannerAd? = null
        private set

    /**
     * Used as the loader callback. The refresh flags tell the holder whether one banner is
     * replacing another: swapping banner A for B passes true to both didEndPresentingAd and
     * willStartPresentingAd, while a first load passes false. With no holder, the banner is only
     * stored.
     */
    private fun updateBanner(newBanner: PMBannerAd?) {
        // a full-screen banner goes back to its holder before it is replaced
        exitFullscreen()

        // cache the previous banner
        val prevBanner = banner

        // assign the new banner
        banner = newBanner

        // check if there is a banner holder
        val holder = bannerHolder

        holder?.let { theHolder ->
            prevBanner?.let { theBanner ->
                // remove the old banner
                remove(theBanner.adView)
                // inform the banner holder
                (theHolder as? PWAdViewPresenterViewHolder)?.didEndPresentingAd(this@PWAdViewPresenter, newBanner != null)
            }
            newBanner?.let { theBanner ->
                // inform the banner holder
                (theHolder as? PWAdViewPresenterViewHolder)?.willStartPresentingAd(this@PWAdViewPresenter, prevBanner != null)
                // place the banner
                present(theBanner.adView, theHolder)
            }
        }

        // The delegate is notified whether or not a holder is set.
        delegate?.didChangeAdPresenterBanner(this@PWAdViewPresenter, prevBanner, newBanner)
    }

    /**
     * delegate can only be assigned after construction, so a banner reported during this load call
     * would reach no delegate.
     */
    init {
        // get the banner
        bannerLoader.load(::updateBanner)

        // register lifecycle observer
        (bannerLoader.context as? AppCompatActivity)?.lifecycle?.addObserver(this)
    }

    /**
     * exitFullscreen returns at once when the ad is not full screen.
     */
    override fun bannerAdFinishedPlaying(banner: PMBannerAd) { exitFullscreen() }

    /**
     * The holder is cleared while banner is still set, so the setter detaches the view and
     * notifies the holder; if banner were nulled first, the setter would return early.
     */
    fun cleanup() {
        // take a full-screen ad view off the window manager
        exitFullscreen()

        // cleanup old ads
        banner?.cleanup()

        // if there is a holder held by me, clear it
        bannerHolder = null
        banner = null
    }

    override fun adImpressed(ad: PMAd) { }
    override fun adClicked(ad: PMAd) { }
    override fun closePressed(adPlayerView: PWAdPlayerView) { }
    override fun fullScreenPressed(adPlayerView: PWAdPlayerView) { resolveFullScreen(adPlayerView) }
    override fun onCreate(owner: LifecycleOwner) { }
    override fun onStart(owner: LifecycleOwner) { }
    /**
     * Only ads whose view is a PWAdPlayerView are resumed or paused.
     */
    override fun onResume(owner: LifecycleOwner) {
        (banner?.adView as? PWAdPlayerView)?.resume()
    }
    override fun onPause(owner: LifecycleOwner) {
        (banner?.adView as? PWAdPlayerView)?.pause()
    }
    override fun onStop(owner: LifecycleOwner) { }
    override fun onDestroy(owner: LifecycleOwner) { }

    internal fun exitFullscreen() {
        // check state
        if (!isFullScreen) return
        val ad = banner ?: return

        // remove from window view and put it back in the holder, as a context change
        ad.willStartContextChange()
        windowManager?.removeViewImmediate(ad.adView)
        windowManager = null
        isFullScreen = false
        bannerHolder?.let { present(ad.adView, it) }
        ad.didEndContextChange()
        (ad.adView as? PWAdPlayerView)?.isFullScreen = false
    }

    /**
     * Each call toggles full screen. Nothing changes unless both a holder and a banner exist; the
     * holder supplies the context and is where the ad view returns when full screen ends.
     */
    internal fun resolveFullScreen(adPlayerView: PWAdPlayerView) {
        // get current context
        val context = bannerHolder?.context ?: return

        // continue if banner is not null
        val banner = banner ?: return

        if (isFullScreen) {
            // resolve from full screen
            // continue if current bannerHolder is not null
            val currentHolder = bannerHolder ?: return

            // let the ad know this is a context change
            banner.willStartContextChange()

            // remove from windowManager
            windowManager?.removeViewImmediate(banner.adView)

            // add back to the previous holder
            currentHolder.let { present(banner.adView, it) }

            // let the ad know the context change is complete
            banner.didEndContextChange()

            // update state
            isFullScreen = false

            // update the icon of the player to be able to open fullscreen
            adPlayerView.isFullScreen = false
        } else {
            // go fullscreen
            // get the window manager
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // A full-size application window with FLAG_NOT_FOCUSABLE, so key input stays with the
            // window underneath.
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )

            // set the params
            params.gravity = Gravity.TOP or Gravity.START

            // let the ad know it will change contexts
            banner.willStartContextChange()

            // remove the ad view from the current holder
            (banner.adView.parent as? ViewGroup)?.removeView(banner.adView)

            // add the view to the window manager
            windowManager?.addView(banner.adView, params)

            // let the ad know the context change is completed
            banner.didEndContextChange()

            // update the state
            isFullScreen = true

            // update the icon of the player to be able to close fullscreen
            adPlayerView.isFullScreen = true
        }
    }

}
