/*
 * App-level settings from the config's app object; each one may be null.
 */
package com.melrelix.playwiresdk.config

data class PMConfigApp(
        val storeUrl: String?,
        val childProtection: Boolean?,
        val publisherUrl: String?,
        val categories: Array<String>?
)
