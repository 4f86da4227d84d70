package com.melrelix.playwiresdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.melrelix.playwiresdk.init.PWInitError
import localserver.LocalConfigServer
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A host app's manifest carries application meta-data, which start reads, with the GAM app id of
 * config/mobile_config.json; the SDK's own manifest has none.
 */
fun giveHostMetaData(context: Context) {
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
        Bundle().apply { putString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-0000000000000000~0000000000") }
}

/** Runs the main looper, with the background threads' answers, until the condition holds. */
fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return condition()
}

/** Starts the SDK against the local config server and waits for the init callback. */
fun startAndWait(activity: Activity): Pair<Boolean, PWInitError?> {
    giveHostMetaData(activity)
    var result: Pair<Boolean, PWInitError?>? = null
    RallavelSDK.start("1024", "example", activity) { completed, error -> result = completed to error }
    idleUntil { result != null }
    return result ?: error("start never called back")
}

/** Serves a config on the local server, points the SDK at it, and resets the SDK after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    protected var server: LocalConfigServer? = null

    protected fun serve(file: File = File("config/mobile_config.json")): Activity {
        server = LocalConfigServer(file).also { it.start() }
        System.setProperty("rallavel.configHost", server!!.baseUrl)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** An activity with the SDK started on the shipped config. */
    protected fun started(): Activity = serve().also { check(startAndWait(it).first) }

    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty("rallavel.configHost")
        RallavelSDK.reset()
    }
}
