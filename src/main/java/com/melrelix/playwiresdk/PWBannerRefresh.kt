/*
 * Value of optional automatic and manual banner refresh times plus a manual refresh count,
 * constructible only in this module.
 */
package com.melrelix.playwiresdk

data class PWBannerRefresh internal constructor(
    val autoTime: Int?,
    val manualTime: Int?,
    val manualCount: Int?
)
