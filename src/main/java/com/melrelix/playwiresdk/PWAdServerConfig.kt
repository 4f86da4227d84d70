/*
 * Describes one ad server. Its constructor, and through @ConsistentCopyVisibility its copy method,
 * are module-internal, and every field from host onward may be null.
 */
package com.melrelix.playwiresdk

@ConsistentCopyVisibility
data class PWAdServerConfig internal constructor(
        val name: String,
        val serverType: PWAdServerType,
        val host: String?,
        val account: String?,
        val useGeo: Boolean?,
        val isTest: Boolean?,
        val timeout: Int?
)
