/*
 * Bundles UMP consent debug settings with a flag asking for stored consent information to be
 * reset, assembled through a chained builder whose setter calls each return that same builder.
 */
package com.melrelix.playwiresdk.consent

import android.content.Context

import com.google.android.ump.ConsentDebugSettings

class PWUMPDebug(
    internal val debugSettings: ConsentDebugSettings,
    internal val reset: Boolean
) {

    class PWUMPDebugBuilder(context: Context) {
        private val debugSettingsBuilder = ConsentDebugSettings.Builder(context)
        /**
         * Stays false unless resettingInfo is called, and build copies its current value into the
         * result.
         */
        private var reset = false

        fun forcingEEALocation(): PWUMPDebugBuilder {
            debugSettingsBuilder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            return this
        }

        /**
         * Both geography methods set the same debug geography, so whichever runs last takes
         * effect.
         */
        fun forcingNotEEALocation(): PWUMPDebugBuilder {
            debugSettingsBuilder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED)
            return this
        }

        fun resettingInfo(): PWUMPDebugBuilder {
            reset = true
            return this
        }

        fun build(): PWUMPDebug = PWUMPDebug(debugSettingsBuilder.build(), reset)
    }
}
