/*
 * Public value of app-level ids, store URL and categories, where any field may be null.
 */
package com.melrelix.playwiresdk

data class PWAppConfig(
    val gamAppId: String?,
    val appLovinAppId: String?,
    val storeUrl: String?,
    val categories: List<String>?
)
