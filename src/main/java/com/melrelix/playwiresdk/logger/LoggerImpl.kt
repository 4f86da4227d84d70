/*
 * Checks each log call against currentLevel, builds one text line, and passes it to every writer
 * in the list; shared is one process-wide instance.
 */
package com.melrelix.playwiresdk.logger

class LoggerImpl(val logWriters: ArrayList<LogWriter> = arrayListOf(LogWriterImpl())) :
    Logger {

    /**
     * Starts as NONE, so nothing is written until a level is set.
     */
    override var currentLevel: LogLevel = LogLevel.NONE

    companion object {
        val shared: Logger = LoggerImpl()
    }

    override fun addWriter(writer: LogWriter) {
        logWriters.add(writer)
    }

    override fun log(level: LogLevel, event: String, message: String?, data: Map<String, Any>?) {
        // Passes only when level.priority is at least currentLevel's; e.g. with WARNING set, ERROR
        // passes and INFO is dropped.
        if (level == LogLevel.NONE || currentLevel == LogLevel.NONE || level.priority < currentLevel.priority) return
        val message =
            "[${event}]${message?.let { " | Msg: $it" } ?: ""}${data?.takeIf { it.isNotEmpty() }?.let { " | Data: $it" } ?: ""}"
        logWriters.forEach {
            it.write(level, message)
        }
    }
}
