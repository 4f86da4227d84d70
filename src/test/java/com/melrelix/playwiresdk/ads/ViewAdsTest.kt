/*
 * Robolectric tests of the SDK's view ads. They cover a banner built from XML attributes that
 * loads and refreshes by itself, and a banner for a unit the config lacks. They also cover a
 * floating banner that moves its video ad between an inline holder and an overlay window, a
 * presenter moving its player in and out of full screen, and a native ad drawn into a host layout.
 * Events records listener callbacks as strings, so each test compares the exact sequence of loads
 * and failures. The refresh timer is replaced by a recorder that keeps the interval and the
 * handler, so the test fires a refresh when it chooses.
 */
package com.melrelix.playwiresdk.ads

import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.FrameLayout
import com.melrelix.playwiresdk.R
import com.melrelix.playwiresdk.SdkTest
import com.melrelix.playwiresdk.ads.adplayerview.PWAdPlayerView
import com.melrelix.playwiresdk.ads.floatingbanner.PWFloatingBanner
import com.melrelix.playwiresdk.ads.floatingbanner.PWFloatingView
import com.melrelix.playwiresdk.ads.view.PWViewAd
import com.melrelix.playwiresdk.ads.view.PWViewAdAutoRefreshServiceInterface
import com.melrelix.playwiresdk.ads.view.banner.PWBannerView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewContentView
import com.melrelix.playwiresdk.ads.view.nativead.PWNativeViewFactory
import com.melrelix.playwiresdk.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ViewAdsTest : SdkTest() {
    /**
     * Records callbacks in arrival order, with a failure written as "failed" plus its error code,
     * so a whole run compares against one list.
     */
    private class Events : PWViewAd.Listener {
        val seen = mutableListOf<String>()
        override fun onViewAdLoaded(ad: PWViewAd) { seen += "loaded" }
        override fun onViewAdFailedToLoad(ad: PWViewAd, error: PWAdError) { seen += "failed ${error.code}" }
    }

    @Test
    fun aBannerFromXmlAutoloadsAndRefreshesAtTheConfiguredRate() {
        val activity = started()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.ad_unit_name, "banner")
            .addAttribute(R.attr.autoload, "true")
            .build()
        val banner = PWBannerView(activity, attrs)
        val events = Events()
        banner.listener = events
        val refreshes = mutableListOf<Long>()
        var tick: (() -> Unit)? = null
        banner.autoRefreshService = object : PWViewAdAutoRefreshServiceInterface {
            override fun scheduleAutoRefresh(interval: Long, handler: () -> Unit) { refreshes += interval; tick = handler }
            override fun invalidateLoad() {}
        }
        // No load() call is made: with autoload set, adding the banner to the shown layout must be
        // enough to start loading.
        activity.setContentView(FrameLayout(activity).apply { addView(banner) })
        assertTrue("events ${events.seen}", idleUntil { events.seen.isNotEmpty() })
        assertEquals(listOf("loaded"), events.seen)
        assertTrue(banner.isLoaded())
        // Exactly one refresh is scheduled after the first load, at the unit's configured rate of
        // 30_000.
        assertEquals(listOf(30_000L), refreshes)
        // Running the kept handler does the timer's job, because this service schedules nothing
        // itself; it must bring a second load and a second "loaded".
        tick!!()
        assertTrue(idleUntil { events.seen.size == 2 })
        assertEquals(listOf("loaded", "loaded"), events.seen)
    }

    @Test
    fun aBannerForAnUnknownUnitFailsItsPrecondition() {
        val activity = started()
        val events = Events()
        // No wait follows load(): the failure for a missing unit must be reported before load()
        // returns.
        PWBannerView(activity, "missing", events).load()
        assertEquals(listOf("failed ${PWAdErrorCode.PRECONDITION_FAILED}"), events.seen)
    }

    @Test
    fun aFloatingBannerMovesItsVideoBannerFromInlineToTheCornerAndBack() {
        val activity = started()
        val inline = FrameLayout(activity)
        activity.setContentView(inline)
        val presenter = PWAdViewPresenter(activity, "video_banner")
        val floatingView = PWFloatingView(activity)
        val floating = PWFloatingBanner(presenter, floatingView)
        // The presenter gets its banner asynchronously, so nothing is moved until the banner
        // exists.
        assertTrue(idleUntil { presenter.banner != null })
        floating.inlineView = inline
        assertEquals(inline, presenter.banner!!.adView.parent)
        // Inline, the banner's events go to the presenter, and the window laid over it stays put.
        assertEquals(presenter, presenter.banner!!.delegate)
        val window = floatingView.layoutParams as WindowManager.LayoutParams
        val inlineX = window.x
        drag(floatingView, -50f)
        assertEquals(inlineX, window.x)
        val other = FrameLayout(activity)
        // Changing holders moves the ad view straight into the new one, and the overlay stays
        // hidden.
        floating.inlineView = other
        assertEquals(other, presenter.banner!!.adView.parent)
        assertEquals(View.INVISIBLE, floatingView.visibility)
        // With no holder, the ad view moves into the floating view, which becomes visible; setting
        // a holder again reverses both.
        floating.inlineView = null
        assertEquals(floatingView, presenter.banner!!.adView.parent)
        assertEquals(View.VISIBLE, floatingView.visibility)
        floating.inlineView = inline
        assertEquals(inline, presenter.banner!!.adView.parent)
        assertEquals(View.INVISIBLE, floatingView.visibility)

        // In the corner it drags and snaps back; taken down mid-snap, no frame reaches it.
        floating.inlineView = null
        val cornerX = window.x
        drag(floatingView, -50f)
        // In the corner the window follows the drag exactly, so with cornerX at 300 it must now be
        // at 250.
        assertEquals(cornerX - 50, window.x)
        floatingView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50f, -50f, 0))
        floatingView.cleanup()
        // Nothing is asserted after this second of frames; the test fails only if running them
        // after cleanup throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Touches down at the origin and then moves by (by, by) ten milliseconds later, so a free
     * window should shift by exactly by.
     */
    private fun drag(view: PWFloatingView, by: Float) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, by, by, 0))
    }

    @Test
    fun aPresentersPlayerAdLeavesFullScreenForItsHolderWhenEndedMovedOrCleanedUp() {
        val activity = started()
        val inline = FrameLayout(activity)
        activity.setContentView(inline)
        val presenter = PWAdViewPresenter(activity, "video_banner")
        assertTrue(idleUntil { presenter.banner != null })
        presenter.bannerHolder = inline
        val player = presenter.banner!!.adView as PWAdPlayerView
        presenter.fullScreenPressed(player)
        assertTrue(player.isFullScreen && player.parent != inline)
        // Reaching the end of the ad brings the player back into the holder and out of full
        // screen.
        presenter.bannerAdFinishedPlaying(presenter.banner!!)
        assertEquals(inline, player.parent)
        assertFalse(player.isFullScreen)

        presenter.fullScreenPressed(player)
        val other = FrameLayout(activity)
        // A holder set while the player is in full screen receives the player at once.
        presenter.bannerHolder = other
        assertEquals(other, player.parent)

        presenter.fullScreenPressed(player)
        // Cleanup during full screen leaves the player with no parent at all, not even the holder.
        presenter.cleanup()
        assertNull(player.parent)
    }

    /** A host's native layout: the required attribution, headline and media views. */
    private class HostNativeContent(context: Context) : LinearLayout(context), PWNativeViewContentView {
        override val adAttributionView = TextView(context).also { addView(it) }
        override val headlineTextView = TextView(context).also { addView(it) }
        override val mediaView: ViewGroup = FrameLayout(context).also { addView(it) }
    }

    @Test
    fun aNativeViewRendersItsAdIntoTheHostsContentView() {
        val activity = started()
        val events = Events()
        var content: HostNativeContent? = null
        val native = PWNativeView(activity, "native", object : PWNativeViewFactory {
            // The factory keeps the view it builds, so the test can later see that the view was
            // attached and filled.
            override fun createAdContentView() = HostNativeContent(activity).also { content = it }
        }, events)
        activity.setContentView(FrameLayout(activity).apply { addView(native) })
        native.load()
        // The checks below need both the loaded event and an attached content view.
        assertTrue("events ${events.seen}", idleUntil { events.seen.isNotEmpty() && content?.parent != null })
        assertEquals(listOf("loaded"), events.seen)
        assertTrue(content!!.headlineTextView.text.isNotEmpty())
    }
}
