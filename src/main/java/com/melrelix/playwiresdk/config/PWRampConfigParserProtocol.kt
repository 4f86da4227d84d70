/*
 * Parses ramp config text into a PWRampConfig. Designed to be used by
 * PWRampToPlatformAdapterConfigParser.
 */
package com.melrelix.playwiresdk.config

interface PWRampConfigParserProtocol {
    /** Passes the parsed config to the handler, or null when the text cannot be parsed. */
    fun parseConfig(data: String, handler: (PWRampConfig?) -> Unit)
}
