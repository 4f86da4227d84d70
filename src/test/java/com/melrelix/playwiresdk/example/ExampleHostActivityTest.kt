package com.melrelix.playwiresdk.example

import android.os.Looper
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.giveHostMetaData
import localserver.LocalConfigServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The README's start example: serves config/mobile_config.json locally and runs the example host. */
@RunWith(RobolectricTestRunner::class)
class ExampleHostActivityTest {
    @Test
    fun theExampleHostStartsTheSdk() {
        val server = LocalConfigServer(File("config/mobile_config.json")).also { it.start() }
        System.setProperty("rallavel.configHost", server.baseUrl)
        try {
            giveHostMetaData(RuntimeEnvironment.getApplication())
            val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
            val deadline = System.currentTimeMillis() + 15_000
            while (host.result == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertEquals("Rallavel SDK init completed=true error=null", host.result)
        } finally {
            server.stop()
            System.clearProperty("rallavel.configHost")
            RallavelSDK.reset()
        }
    }
}
