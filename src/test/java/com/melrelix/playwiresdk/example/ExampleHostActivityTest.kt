/*
 * Serves the config locally, gives the host its metadata, starts ExampleHostActivity and expects
 * its init callback to report success with no error.
 */
package com.melrelix.playwiresdk.example

import com.melrelix.playwiresdk.SdkTest
import com.melrelix.playwiresdk.giveHostMetaData
import com.melrelix.playwiresdk.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The README's start example: serves config/mobile_config.json locally and runs the example host. */
class ExampleHostActivityTest : SdkTest() {
    @Test
    fun theExampleHostStartsTheSdk() {
        giveHostMetaData(serve())
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        // The wait's result is unchecked; if the callback never ran, the comparison below fails on
        // null.
        idleUntil { host.result != null }
        assertEquals("Rallavel SDK init completed=true error=null", host.result)
    }
}
