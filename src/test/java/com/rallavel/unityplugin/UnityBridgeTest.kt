/*
 * Calls the Unity plugin entry points the way Unity would and checks the event names sent back
 * through UnityPlayer. Nothing may be sent before the SDK starts; after that come the start event,
 * banner load, show, hide, destroy and replacement, and a rewarded ad's load, show, reward and
 * close. UnityPlayer's activity and message list are static, so forgetUnity clears them after each
 * test.
 */
package com.rallavel.unityplugin

import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonParser
import com.melrelix.playwiresdk.SdkTest
import com.melrelix.playwiresdk.ads.view.banner.PWBannerView
import com.melrelix.playwiresdk.giveHostMetaData
import com.melrelix.playwiresdk.idleUntil
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UnityBridgeTest : SdkTest() {
    /** The names of the messages sent to Unity so far. */
    private fun sent(): List<String> = synchronized(UnityPlayer::class.java) {
        UnityPlayer.sentMessages.map { JsonParser.parseString(it[2]).asJsonObject["name"].asString }
    }

    /**
     * Searches the view tree depth first; once a banner matches, its own children are not
     * searched.
     */
    private fun banners(group: ViewGroup): List<PWBannerView> = (0 until group.childCount).flatMap {
        when (val child = group.getChildAt(it)) {
            is PWBannerView -> listOf(child)
            is ViewGroup -> banners(child)
            else -> emptyList()
        }
    }

    @After
    fun forgetUnity() {
        UnityPlayer.currentActivity = null
        UnityPlayer.sentMessages.clear()
    }

    @Test
    fun unityStartsTheSdkThenLoadsShowsHidesAndDestroysAdsWithMessagesBack() {
        val activity = serve()
        giveHostMetaData(activity)
        UnityPlayer.currentActivity = activity
        // An interstitial requested before startSdk must send nothing back.
        RallavelUnityPlugin.loadInterstitial("interstitial", null)
        idleUntil(300) { false }
        assertEquals(emptyList<String>(), sent())

        RallavelInitializer.startSdk("1024", "example")
        assertTrue(sent().toString(), idleUntil { "PW_OnSDKStartEvent" in sent() })

        RallavelUnityPlugin.loadBanner("banner", "TopCenter", """{"level":"3"}""")
        assertTrue(sent().toString(), idleUntil { "PW_OnBannerLoadedEvent" in sent() })
        // single() fails on zero or several banners, so exactly one banner may be in the tree.
        val banner = banners(activity.window.decorView as ViewGroup).single()
        // A loaded banner stays hidden until showBanner is called.
        assertEquals(View.GONE, banner.visibility)
        RallavelUnityPlugin.showBanner("banner")
        idleUntil(100) { false }
        assertEquals(View.VISIBLE, banner.visibility)
        RallavelUnityPlugin.hideBanner("banner")
        RallavelUnityPlugin.destroyBanner("banner")
        idleUntil(100) { false }
        assertEquals(View.GONE, banner.visibility)
        assertTrue(!banner.isLoaded())

        // A new load replaces the banner, and the one it replaces is destroyed.
        RallavelUnityPlugin.loadBanner("banner", "TopCenter", null)
        assertTrue(sent().toString(), idleUntil { sent().count { it == "PW_OnBannerLoadedEvent" } == 2 })
        val replaced = banners(activity.window.decorView as ViewGroup).single()
        assertTrue(replaced.isLoaded())
        // This third load must destroy the banner that the second load made.
        RallavelUnityPlugin.loadBanner("banner", "TopCenter", null)
        assertTrue(sent().toString(), idleUntil { sent().count { it == "PW_OnBannerLoadedEvent" } == 3 })
        assertTrue(!replaced.isLoaded())

        RallavelUnityPlugin.loadRewarded("rewarded", null)
        assertTrue(sent().toString(), idleUntil { "PW_OnRewardedAdLoadedEvent" in sent() })
        assertTrue(RallavelUnityPlugin.isRewardedReady("rewarded"))
        RallavelUnityPlugin.showRewarded("rewarded")
        assertTrue(sent().toString(), idleUntil { "PW_OnRewardedAdClosedEvent" in sent() })
        // By the time the close event arrives, the reward event must already have been sent.
        assertTrue(sent().toString(), "PW_OnRewardedAdEarnedEvent" in sent())
    }
}
