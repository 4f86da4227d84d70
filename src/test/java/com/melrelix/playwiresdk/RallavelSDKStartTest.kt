package com.melrelix.playwiresdk

import com.melrelix.playwiresdk.init.PWInitError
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
        assertTrue(startAndWait(activity).second is PWInitError.InitDone)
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
        idleUntil(300) { false }
        assertEquals(1, succeeded)
    }
}
