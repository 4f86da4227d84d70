/*
 * Severity levels, each paired with a priority number passed to Android logging.
 */
package com.melrelix.playwiresdk.logger

import android.util.Log

enum class LogLevel(val priority: Int) {
    NONE(3),
    ERROR(Log.ERROR),
    WARNING(Log.WARN),
    INFO(Log.INFO),
}
