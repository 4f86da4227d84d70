/*
 * Refresh timing and count settings, with a second constructor that fills any missing value with
 * the same defaults that the Refresh object exposes.
 */
package com.melrelix.playwiresdk.config

class PMConfigUnitRefresh(
    val autoTime: Int,
    val autoMaxCount: Int,
    val manualTime: Int,
    val manualMaxCount: Int,
    val frequencyCap: Int
) {
    /**
     * Takes parsed, possibly absent values directly; e.g. frequencyCap null becomes 0, while a
     * given autoTime of 45 stays 45.
     */
    constructor(
        autoTime: Int?,
        autoMaxCount: Int?,
        manualTime: Int?,
        manualMaxCount: Int?,
        frequencyCap: Int?
    ) : this(
        autoTime ?: 30,
        autoMaxCount ?: 30,
        manualTime ?: 30,
        manualMaxCount ?: 30,
        frequencyCap ?: 0
    )

    object Refresh {
        // The constants it reads are const, so they are inlined and already set when this
        // initializer runs.
        val default = PMConfigUnitRefresh(
            AutoTimeDefault,
            AutoMaxCountDefault,
            ManualTimeDefault,
            ManualMaxCountDefault,
            FrequencyCapDefault
        )

        const val AutoTimeDefault = 30
        const val AutoMaxCountDefault = 30
        const val ManualTimeDefault = 30
        const val ManualMaxCountDefault = 30
        const val FrequencyCapDefault = 0
    }
}
