/*
 * Checks the settings that RallavelSDK applies across ads. A mute set before start reaches
 * MobileAds only once start finishes, and log writers receive only lines at or above the log
 * level. A banner's GAM request carries the global, per-load and test targeting, plus the
 * non-personalized flag when there is no CMP. restoreSettings resets the log level, the test flag
 * and the targeting on RallavelSDK after each test.
 */
package com.melrelix.playwiresdk

import com.google.android.gms.ads.MobileAds
import com.google.ads.mediation.admob.AdMobAdapter
import com.melrelix.playwiresdk.ads.PWLoadParams
import com.melrelix.playwiresdk.ads.view.banner.PWBannerView
import com.melrelix.playwiresdk.logger.LogLevel
import com.melrelix.playwiresdk.logger.LogWriter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class SettingsTest : SdkTest() {
    @After
    fun restoreSettings() {
        RallavelSDK.setLogLevel(LogLevel.NONE)
        RallavelSDK.test = false
        RallavelSDK.targeting.clear()
    }

    @Test
    fun aMutedSettingGivenBeforeStartIsAppliedOnceReady() {
        val activity = serve()
        val before = MobileAds.isAppMuted
        RallavelSDK.setMuted(!before, activity)
        // Before start the setting is only held, so MobileAds still reports the old value.
        assertEquals(before, MobileAds.isAppMuted)
        startAndWait(activity)
        assertEquals(!before, MobileAds.isAppMuted)
        RallavelSDK.setMuted(true, activity)
    }

    @Test
    fun logWritersGetTheLinesAtOrAboveTheLogLevel() {
        val lines = mutableListOf<Pair<LogLevel, String>>()
        RallavelSDK.addLogWriter(object : LogWriter {
            override fun write(level: LogLevel, message: String) { lines += level to message }
        })
        RallavelSDK.setLogLevel(LogLevel.WARNING)
        // "[]" is valid JSON but not a config object, so start fails and logs an ERROR line; INFO
        // lines fall below WARNING and are filtered out.
        val bad = File.createTempFile("bad", ".json").apply { writeText("[]"); deleteOnExit() }
        startAndWait(serve(bad))
        assertTrue(lines.toString(), LogLevel.ERROR to "[SDKInit] | Msg: Initialization failed" in lines)
        assertTrue(lines.toString(), lines.none { it.first == LogLevel.INFO })
    }

    @Test
    fun requestsCarryGlobalLoadAndTestTargetingAndNoCmpMarksThemNonPersonalized() {
        val activity = started()
        RallavelSDK.test = true
        RallavelSDK.cmp = PWCMPType.None
        RallavelSDK.targeting.setClientTag("vip", 1)
        val banner = PWBannerView(activity, "banner")
        banner.load(PWLoadParams().withTargeting(mapOf("level" to "3")))
        // Builds the GAM request directly so that its custom targeting and AdMob extras can be
        // inspected.
        val request = banner.createGAMRequestBuilder(null).build()
        // The client tag given with index 1 shows up under the key cust_cli_tag_1.
        assertEquals("vip", request.customTargeting["cust_cli_tag_1"])
        assertEquals("3", request.customTargeting["level"])
        assertEquals("true", request.customTargeting["app_test_ad"])
        // With cmp set to None, the AdMob extras carry npa = "1", which asks for non-personalized
        // ads.
        assertEquals("1", request.networkExtras[AdMobAdapter::class.java]?.getString("npa"))
    }
}
