package com.melrelix.playwiresdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.melrelix.playwiresdk.init.PWInitError
import localserver.LocalConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A host app's manifest carries application meta-data, which start reads; the SDK's own has none. */
fun giveHostMetaData(context: Context) {
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData = Bundle()
}

/** Starts the SDK against the local config server and waits on the main looper for the init callback. */
fun startAndWait(activity: Activity, appId: String = "example"): Pair<Boolean, PWInitError?> {
    giveHostMetaData(activity)
    var result: Pair<Boolean, PWInitError?>? = null
    RallavelSDK.start("1024", appId, activity) { completed, error -> result = completed to error }
    val deadline = System.currentTimeMillis() + 15_000
    while (result == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return result ?: error("start never called back")
}

@RunWith(RobolectricTestRunner::class)
class RallavelSDKStartTest {
    private var server: LocalConfigServer? = null

    private fun serve(file: File): Activity {
        server = LocalConfigServer(file).also { it.start() }
        System.setProperty("rallavel.configHost", server!!.baseUrl)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty("rallavel.configHost")
        RallavelSDK.reset()
    }

    @Test
    fun startLoadsTheConfigFromTheLocalServerAndCallsBackReady() {
        val activity = serve(File("config/mobile_config.json"))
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
}
