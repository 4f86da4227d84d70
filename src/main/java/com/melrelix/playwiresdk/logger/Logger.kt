/*
 * Logging contract: an adjustable threshold level, pluggable writers, and one call taking an
 * event, optional text and data.
 */
package com.melrelix.playwiresdk.logger

interface Logger {

    var currentLevel: LogLevel

    fun addWriter(writer: LogWriter)

    fun log(
        level: LogLevel,
        event: String,
        message: String? = null,
        data: Map<String, Any>? = null
    )
}
