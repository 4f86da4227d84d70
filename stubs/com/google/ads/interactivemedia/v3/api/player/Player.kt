/*
 * Stand-in for the IMA SDK's player value types (no IMA here): only the members this SDK uses.
 */
package com.google.ads.interactivemedia.v3.api.player

class AdMediaInfo(val url: String)

class VideoProgressUpdate(val currentTimeMs: Long, val durationMs: Long) {
    companion object {
        @JvmField
        val VIDEO_TIME_NOT_READY = VideoProgressUpdate(-1, -1)
    }
}

fun interface ContentProgressProvider {
    fun getContentProgress(): VideoProgressUpdate
}
