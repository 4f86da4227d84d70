/*
 * Starts the SDK against SdkTest's local config server and checks how start and initialize end.
 * Success gives a ready callback with the banner unit loaded. A server that fails twice is retried
 * until it succeeds, and a malformed config ends in ConfigParseFailed. A failed RallavelMobileAds
 * initialize succeeds when it is tried again, and initialize calls its success handler only once
 * across two calls.
 */
package com.melrelix.playwiresdk

import com.melrelix.playwiresdk.init.PWInitError
import com.melrelix.playwiresdk.init.RallavelMobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class RallavelSDKStartTest : SdkTest() {
    @Test
    fun startLoadsTheConfigFromTheLocalServerAndCallsBackReady() {
        val activity = serve()
        val (completed, error) = startAndWait(activity)
        assertNull(error)
        assertTrue(completed)
        assertTrue(RallavelSDK.adUnitAt("banner") != null)
        // A second start after success calls back with InitDone as its error.
        assertTrue(startAndWait(activity).second is PWInitError.InitDone)
    }

    @Test
    fun aConfigServerThatFailsAtFirstIsAskedAgain() {
        val activity = serve()
        // The server fails its first two requests; start must still end with true and no error.
        server!!.failuresLeft = 2
        assertEquals(true to null, startAndWait(activity))
    }

    @Test
    fun aFailedMobileAdsStartCanBeTriedAgain() {
        // Clears the shared static flag before the first initialize.
        RallavelMobileAds.isInitialized = false
        val bad = File.createTempFile("bad", ".json").apply { writeText("{not json"); deleteOnExit() }
        val activity = serve(bad)
        giveHostMetaData(activity)
        val results = mutableListOf<Boolean>()
        RallavelMobileAds.initialize(activity, "1024", "example") { results += it }
        assertTrue(idleUntil { results.size == 1 })
        // Replaces the bad server with one serving the shipped config, so the second initialize
        // gets a valid config.
        server!!.stop()
        serve()
        RallavelMobileAds.initialize(activity, "1024", "example") { results += it }
        assertTrue(idleUntil { results.size == 2 })
        assertEquals(listOf(false, true), results)
    }

    @Test
    fun aMalformedConfigEndsInTheInitError() {
        val bad = File.createTempFile("bad", ".json").apply { writeText("{not json"); deleteOnExit() }
        val (completed, error) = startAndWait(serve(bad))
        assertEquals(false, completed)
        assertTrue("got $error", error is PWInitError.ConfigParseFailed)
    }

    @Test
    fun initializeCallsItsSuccessHandlerOnlyOnceStarted() {
        val activity = serve()
        giveHostMetaData(activity)
        var succeeded = 0
        RallavelSDK.initialize("1024", "example", activity) { succeeded++ }
        assertTrue(idleUntil { succeeded == 1 })
        RallavelSDK.initialize("1024", "example", activity) { succeeded++ }
        // Runs the looper for 300 ms with a condition that never holds, which gives a second
        // handler call time to show up.
        idleUntil(300) { false }
        assertEquals(1, succeeded)
    }
}
