/*
 * Tests of the ad-network paths. The Amazon bidder's targeting must land on the Ad Manager
 * request, and a slot must fall back to no bid for an unknown unit or a throwing bidder. An
 * AppLovin bidding unit must go through AppLovin before Ad Manager, and video interstitials must
 * play through VAST or the mock network. loadedBanner supplies a loaded banner whose context and
 * contents feed a slot. playVideoInterstitial runs load, show, the started full-screen activity, a
 * draw and a close, then returns the delegate events it saw.
 */
package com.melrelix.playwiresdk.networks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import com.melrelix.playwiresdk.SdkTest
import com.melrelix.playwiresdk.ads.PMAd
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import com.melrelix.playwiresdk.ads.fullscreen.PMFullScreenAd
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAdActivity
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAdDelegate
import com.melrelix.playwiresdk.ads.fullscreen.PWVastFullScreenAdActivity
import com.melrelix.playwiresdk.ads.view.PWViewAd
import com.melrelix.playwiresdk.ads.view.banner.PWBannerView
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.headerbidding.PWAdBidder
import com.melrelix.playwiresdk.headerbidding.PWAdConfigurationProviderInterface
import com.melrelix.playwiresdk.headerbidding.PWAdSlot
import com.melrelix.playwiresdk.idleUntil
import com.melrelix.playwiresdk.loader.PWAdLoaderBuilder
import com.melrelix.playwiresdk.networks.mock.PWMockInterstitialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NetworksTest : SdkTest() {
    /**
     * Only onViewAdLoaded is overridden, so a failed load goes unseen and the wait ends with the
     * assertion failing.
     */
    private fun loadedBanner(unit: String): PWBannerView {
        val activity = started()
        var loaded = false
        val banner = PWBannerView(activity, unit, object : PWViewAd.Listener {
            override fun onViewAdLoaded(ad: PWViewAd) { loaded = true }
        })
        banner.load()
        assertTrue(idleUntil { loaded })
        return banner
    }

    @Test
    fun theAmazonBidderBidsForTheBannerAndItsBidTargetsTheGamRequest() {
        val banner = loadedBanner("banner")
        val slot = PWAdSlot("banner", analyticsManager = null)
        var done = false
        // The slot bids for the unit with the banner's ad contents and calls back once bidding
        // ends.
        slot.load(banner.context, banner.getAdContents()) { done = true }
        assertTrue(idleUntil { done })
        // The bid's request builder carries the Amazon targeting, where amzn_sz is the bid size as
        // width x height, 320x50 for this banner.
        val targeting = slot.bid!!.value.build().customTargeting
        assertNotNull(targeting.toString(), targeting["amzn_b"])
        assertEquals("320x50", targeting["amzn_sz"])
    }

    @Test
    fun aSlotCallsBackWithNoBidForAnUnknownUnitOrAFailingBidder() {
        val banner = loadedBanner("banner")
        var unknownDone = false
        // An unknown unit with no contents must still call back instead of leaving the caller
        // waiting.
        PWAdSlot("unknown", analyticsManager = null).load(banner.context, emptyList()) { unknownDone = true }
        assertTrue(idleUntil { unknownDone })

        val sdk = RallavelSDK.asPWAdUnitConfigurationProviderInterface
        // Delegating to the SDK keeps every other setting, while every bidder now throws from
        // load; the slot must still call back and keep no bid.
        val failing = object : PWAdConfigurationProviderInterface by sdk {
            override fun getBidderForServerType(serverType: PWAdServerType) = object : PWAdBidder() {
                override val type = serverType
                override suspend fun load(context: Context) = throw IllegalStateException("no bid")
            }
        }
        val slot = PWAdSlot("banner", failing, analyticsManager = null)
        var done = false
        slot.load(banner.context, banner.getAdContents()) { done = true }
        assertTrue(idleUntil { done })
        assertNull(slot.bid)
    }

    @Test
    fun anAppLovinBiddingUnitLoadsThroughAppLovinBeforeGam() {
        val banner = loadedBanner("applovin_banner")
        // The loader's network list must put APP_LOVIN ahead of GAM.
        assertEquals(listOf(PWAdNetworkType.APP_LOVIN, PWAdNetworkType.GAM), banner.viewAdLoader!!.adNetworkTypes)
    }

    private class Events : PWFullScreenAdDelegate {
        val seen = mutableListOf<String>()
        override fun fullScreenAdShowed(fullScreen: PMFullScreenAd) { seen += "showed" }
        override fun fullScreenAdClosed(fullScreen: PMFullScreenAd) { seen += "closed" }
        override fun adClicked(ad: PMAd) { seen += "clicked" }
        override fun adImpressed(ad: PMAd) { seen += "impressed" }
    }

    /** Loads the config's video unit, shows it in its full-screen activity and closes that. */
    private fun playVideoInterstitial(mock: Boolean, activityClass: Class<out PWFullScreenAdActivity>,
                                      check: (PWFullScreenAdActivity) -> Unit = {}): List<String> {
        val activity = started()
        var ad: PMFullScreenAd? = null
        // The flag passed to with() chooses between the mock network and the unit's configured
        // networks.
        PWAdLoaderBuilder("video_interstitial").with(mock).buildInterstitialAdLoader().load(activity) { result: PMFullScreenAd? -> ad = result }
        assertTrue(idleUntil { ad != null })
        val events = Events()
        ad!!.delegate = events
        ad!!.show(activity)
        // Robolectric only records the intent that show() started, so the test builds that
        // activity from the intent itself.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(activityClass.name, intent.component!!.className)
        val fullScreen = Robolectric.buildActivity(activityClass, intent).setup().get()
        // The player counts its impression on the first draw while visible, and then starts.
        fullScreen.window.decorView.draw(Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)))
        // The condition never holds, so this call only lets the started player run for the full
        // wait.
        idleUntil(1_000) { false }
        check(fullScreen)
        // Closing through the player's close button must finish the activity.
        fullScreen.closePressed(fullScreen.adPlayerView)
        assertTrue(fullScreen.isFinishing)
        // Recreated by the system after its ad was taken, the activity just finishes.
        assertTrue(Robolectric.buildActivity(activityClass, intent).create().get().isFinishing)
        return events.seen
    }

    @Test
    fun aVastUnitPlaysItsVideoInTheVastFullScreenActivity() {
        // Without the mock, the video unit must play in the VAST activity and report show, one
        // impression and close, with no click.
        val seen = playVideoInterstitial(false, PWVastFullScreenAdActivity::class.java)
        assertEquals(listOf("showed", "impressed", "closed"), seen)
    }

    @Test
    fun theMockNetworkStandsInForTheUnitsNetworksWhenAsked() {
        val seen = playVideoInterstitial(true, PWMockInterstitialActivity::class.java) { fullScreen ->
            val player = fullScreen.adPlayerView.adContentContainer
            // Only TextView children are read; the mock labels its content with the unit's name
            // and nothing else.
            val labels = (0 until player.childCount).mapNotNull { (player.getChildAt(it) as? TextView)?.text?.toString() }
            assertEquals(listOf("video_interstitial"), labels)
        }
        assertEquals(listOf("showed", "impressed", "closed"), seen)
    }
}
