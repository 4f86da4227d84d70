/*
 * Puts RallavelSDK into test mode or changes its UMP debug settings and CMP type. Each test then
 * checks whether privacy options are required and what the form callback reports.
 */
package com.melrelix.playwiresdk.consent

import com.melrelix.playwiresdk.PWCMPType
import com.melrelix.playwiresdk.RallavelSDK
import com.melrelix.playwiresdk.SdkTest
import com.melrelix.playwiresdk.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsentTest : SdkTest() {
    /**
     * RallavelSDK state outlives a test, so test mode is turned off and a fresh UMP manager is put
     * back after each test.
     */
    @After
    fun leaveTestMode() {
        RallavelSDK.test = false
        RallavelSDK.umpManager = PWUMPManagerImpl()
    }

    @Test
    fun inTestModeTheEeaConsentFlowRequiresAndShowsPrivacyOptions() {
        RallavelSDK.test = true
        val activity = started()
        // Test mode alone makes privacy options required, with no consent request made first.
        assertTrue(RallavelSDK.isPrivacyOptionsRequired())
        var shown: Boolean? = null
        RallavelSDK.showPrivacyOptionsForm(activity) { shown = it }
        assertTrue(idleUntil { shown != null })
        assertEquals(true, shown)
    }

    @Test
    fun outsideTheEeaOrWithAnotherCmpNoPrivacyOptionsAreShown() {
        val activity = started()
        assertFalse(RallavelSDK.isPrivacyOptionsRequired())
        var shown: Boolean? = null
        RallavelSDK.showPrivacyOptionsForm(activity) { shown = it }
        assertTrue(idleUntil { shown != null })
        assertEquals(false, shown)
        // Forcing an EEA location and then requesting consent makes the options required even
        // outside test mode.
        RallavelSDK.umpManager.debug = PWUMPDebug.PWUMPDebugBuilder(activity).forcingEEALocation().build()
        RallavelSDK.umpManager.requestConsent(activity) {}
        assertTrue(idleUntil { RallavelSDK.isPrivacyOptionsRequired() })
        RallavelSDK.cmp = PWCMPType.None
        shown = null
        RallavelSDK.showPrivacyOptionsForm(activity) { shown = it }
        // With CMP None, the callback has already run when the call returns, since no wait comes
        // first.
        assertEquals(false, shown)
        assertFalse(RallavelSDK.isPrivacyOptionsRequired())
    }
}
