/*
 * Loads and shows each kind of full-screen ad (interstitial, rewarded and app open) on an SDK
 * started with the shipped config. Each listener callback is recorded as a string, in order. The
 * tests fix the order as loaded, showed, the reward for rewarded ads, then dismissed. A show
 * before any load must give no callback. A load for a unit name missing from the config fails with
 * PRECONDITION_FAILED.
 */
package com.melrelix.playwiresdk.ads

import com.melrelix.playwiresdk.SdkTest
import com.melrelix.playwiresdk.ads.fullscreen.PWFullScreenAd
import com.melrelix.playwiresdk.ads.fullscreen.appopen.PWAppOpenAd
import com.melrelix.playwiresdk.ads.fullscreen.interstitial.PWInterstitial
import com.melrelix.playwiresdk.ads.fullscreen.rewarded.PWRewarded
import com.melrelix.playwiresdk.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FullScreenAdsTest : SdkTest() {
    /**
     * Records each callback as a short string, so a whole sequence can be compared with one
     * assertEquals; failures include their error code.
     */
    private class Events : PWFullScreenAd.Listener {
        val seen = mutableListOf<String>()
        override fun onFullScreenAdLoaded(ad: PWFullScreenAd) { seen += "loaded" }
        override fun onFullScreenAdFailedToLoad(ad: PWFullScreenAd, error: PWAdError) { seen += "failed ${error.code}" }
        override fun onFullScreenAdShowedFullScreenContent(ad: PWFullScreenAd) { seen += "showed" }
        override fun onFullScreenAdFailedToShowFullScreenContent(ad: PWFullScreenAd, error: PWAdError) { seen += "not shown ${error.code}" }
        override fun onFullScreenAdDismissedFullScreenContent(ad: PWFullScreenAd) { seen += "dismissed" }
        override fun onFullScreenAdReward(ad: PWFullScreenAd, type: String, amount: Int) { seen += "reward $type $amount" }
    }

    @Test
    fun anInterstitialLoadsAndShows() {
        val events = Events()
        val interstitial = PWInterstitial(started(), "interstitial", events)
        interstitial.load()
        assertTrue("events ${events.seen}", idleUntil { events.seen.isNotEmpty() })
        assertEquals(listOf("loaded"), events.seen)
        interstitial.show()
        // Waits up to two seconds for the dismissal; the assert that follows checks the whole
        // order.
        idleUntil(2_000) { "dismissed" in events.seen }
        assertEquals(listOf("loaded", "showed", "dismissed"), events.seen)
    }

    @Test
    fun aRewardedAdGrantsItsReward() {
        val events = Events()
        val rewarded = PWRewarded(started(), "rewarded", events)
        rewarded.load()
        assertTrue("events ${events.seen}", idleUntil { events.seen.isNotEmpty() })
        rewarded.show()
        idleUntil(2_000) { "dismissed" in events.seen }
        // The expected reward has type "reward" and amount 1, and it falls between showed and
        // dismissed.
        assertEquals(listOf("loaded", "showed", "reward reward 1", "dismissed"), events.seen)
    }

    @Test
    fun anAppOpenAdLoadsAndShows() {
        val events = Events()
        val activity = started()
        // This ad is built from the application and given an activity only at show, unlike the
        // interstitial and rewarded ads, which are built from an activity.
        val appOpen = PWAppOpenAd(activity.application, "appopen", events)
        appOpen.load()
        assertTrue("events ${events.seen}", idleUntil { events.seen.isNotEmpty() })
        appOpen.show(activity)
        idleUntil(2_000) { "dismissed" in events.seen }
        assertEquals(listOf("loaded", "showed", "dismissed"), events.seen)
    }

    @Test
    fun showingBeforeALoadDoesNothingAndAnUnknownUnitFailsItsLoad() {
        val activity = started()
        val events = Events()
        PWInterstitial(activity, "interstitial", events).show()
        // Gives any late callback 300 ms to arrive before asserting that none did.
        idleUntil(300) { false }
        assertEquals(emptyList<String>(), events.seen)
        PWInterstitial(activity, "missing", events).load()
        // Asserted without waiting, so the precondition failure for an unknown unit must be
        // reported during load itself.
        assertEquals(listOf("failed ${PWAdErrorCode.PRECONDITION_FAILED}"), events.seen)
    }
}
