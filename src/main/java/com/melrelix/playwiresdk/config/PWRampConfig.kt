/*
 * Holds the parsed settings and ad units. Construction and copy() stay internal to the module.
 */
package com.melrelix.playwiresdk.config

@ConsistentCopyVisibility
data class PWRampConfig internal constructor(
    val settings: PWRampConfigSettings,
    val adUnits: List<PWAdUnitRampConfig>
)
