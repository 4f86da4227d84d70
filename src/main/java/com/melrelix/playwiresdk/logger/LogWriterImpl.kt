/*
 * Prints each message to Android logcat under one tag at the level's priority; NONE prints
 * nothing.
 */
package com.melrelix.playwiresdk.logger

import android.util.Log

class LogWriterImpl(
    private val tag: String = "RallavelSDK"
) : LogWriter {

    override fun write(level: LogLevel, message: String) {
        if (level == LogLevel.NONE) return
        Log.println(level.priority, tag, message)
    }
}
