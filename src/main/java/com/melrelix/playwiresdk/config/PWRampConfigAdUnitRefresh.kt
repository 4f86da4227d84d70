/*
 * Holds an ad unit's refresh mode and rate, either of which may be null. It is built only inside
 * the module.
 */
package com.melrelix.playwiresdk.config

@ConsistentCopyVisibility
data class PWRampConfigAdUnitRefresh internal constructor(
    val type: PWRampConfigAdUnitRefreshType?,
    val rate: Int?,
)
