/*
 * Contract for an output sink that receives each formatted message with its level.
 */
package com.melrelix.playwiresdk.logger

interface LogWriter {

    fun write(level: LogLevel, message: String)
}
