/*
 * Pairs a parsed config with the response headers, which may be null.
 */
package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.PWConfig

data class PWConfigResponse(
    val config: PWConfig,
    val headers: Map<String, List<String>>?
)
