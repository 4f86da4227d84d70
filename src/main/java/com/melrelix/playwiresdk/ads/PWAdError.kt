/*
 * Exception carrying an error code, with the code's default text as message.
 */
package com.melrelix.playwiresdk.ads

class PWAdError(
    val code: PWAdErrorCode,
    val metadata: Map<String, Any> = emptyMap()
) : Exception(code.defaultMessage) {
    val name: String
        get() = code.camelCaseName

    /**
     * Includes name, numeric code, message and metadata.
     */
    override fun toString() =
        "PWAdError(name: \"$name\", code: ${code.rawValue}, message: \"$message\", metadata: $metadata)"
}
