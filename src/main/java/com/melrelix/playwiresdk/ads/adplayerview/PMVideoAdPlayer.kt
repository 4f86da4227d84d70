/*
 * Plays IMA SDK video ads in an Android VideoView. IMA calls loadAd to record the media, then
 * playAd to set the URI and install listeners. When the media is prepared, playback starts from
 * any paused position, muted when requested, and a timer polls progress every 250 ms. Progress,
 * completion and errors go to every registered callback, but only after loadAd has stored media
 * info. pauseAd and stopAd cancel the timer, and pauseAd also pauses the video and saves the
 * position for the next prepare.
 */
package com.melrelix.playwiresdk.ads.adplayerview

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.widget.VideoView
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.error
import com.melrelix.playwiresdk.networks.vast.PMVastNetworkBase
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("KDocMissingDocumentation")
class PMVideoAdPlayer(
    private val context: Context,
    private val videoView: VideoView,
    private val network: PMVastNetworkBase
) :
    VideoAdPlayer {
    /**
     * The list keeps duplicates, so a callback added twice gets every event twice, and
     * removeCallback drops one copy. It is copied on write, as the timer thread iterates it.
     */
    private val videoAdPlayerCallbacks = CopyOnWriteArrayList<VideoAdPlayer.VideoAdPlayerCallback>()

    /**
     * Set only by loadAd; while it is null, every notify method returns without calling any
     * callback.
     */
    private var loadedAdMediaInfo: AdMediaInfo? = null
    /**
     * Milliseconds saved by pauseAd; a value above 0 makes the next prepare seek there before
     * starting.
     */
    private var savedAdPosition: Int = 0
    /**
     * Milliseconds from the MediaPlayer on prepare; stays 0 until then, so getAdProgress reports
     * zero duration before the ad is ready.
     */
    private var adDuration: Int = 0

    internal var mediaPlayer: MediaPlayer? = null

    /**
     * Read in the prepared listener, so the volume is set once per prepare, and by getVolume.
     */
    internal var shouldBeMuted: Boolean = true

    override fun getVolume(): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Reports 0 while muted, else the music-stream volume as a percentage of its maximum;
        // falls back to 1 when the audio service is unavailable.
        if (shouldBeMuted) return 0
        return audioManager?.let { it.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / it.getStreamMaxVolume(AudioManager.STREAM_MUSIC) } ?: 1
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        videoView.setVideoURI(Uri.parse(adMediaInfo.url))
        videoView.setOnPreparedListener {
            mediaPlayer = it
            adDuration = it.duration
            if (savedAdPosition > 0) {
                it.seekTo(savedAdPosition)
            }
            if (shouldBeMuted) {
                it.setVolume(0f, 0f)
            }
            it.start()
            startAdTracking()
        }
        // Returning true tells VideoView the error was handled, so the completion listener is not
        // also called and IMA receives onError rather than onEnded.
        videoView.setOnErrorListener { _, _, _ ->
            LoggerImpl.shared.error(
                "VastAdPresentationError",
                "Error while rendering a vast",
                mapOf("vast" to (network.vastUrl ?: ""))
            )
            notifyImaSdkAboutAdError()
        }
        videoView.setOnCompletionListener {
            notifyImaSdkAboutAdEnded()
        }
    }


    /**
     * Only records the media; nothing is fetched until playAd sets the URI.
     */
    override fun loadAd(mediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        loadedAdMediaInfo = mediaInfo
    }

    /**
     * Only cancels progress polling; unlike pauseAd, the position is not saved.
     */
    override fun stopAd(mediaInfo: AdMediaInfo) {
        stopAdTracking()
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        savedAdPosition = videoView.currentPosition
        videoView.pause()
        stopAdTracking()
    }

    override fun release() {
        //Stub
    }

    override fun addCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
        videoAdPlayerCallbacks.add(videoAdPlayerCallback)
    }

    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayer.VideoAdPlayerCallback) {
        videoAdPlayerCallbacks.remove(videoAdPlayerCallback)
    }

    override fun getAdProgress(): VideoProgressUpdate {
        return VideoProgressUpdate(videoView.currentPosition.toLong(), adDuration.toLong())
    }

    private fun startAdTracking() {
        // Keeps a second timer from starting when prepare fires again without a stop in between.
        if (timer != null) {
            return
        }
        val timer = Timer()
        // Timer runs the task on its own background thread, so callbacks receive onAdProgress off
        // the main thread, first after 250 ms and then every 250 ms.
        timer.schedule(object : TimerTask() {
            override fun run() {
                val progress = adProgress
                notifyImaSdkAboutAdProgress(progress)
            }
        }, POLLING_TIME_MS, INITIAL_DELAY_MS)
        this.timer = timer
    }

    private fun stopAdTracking() {
        // Clearing the field afterwards lets startAdTracking create a fresh timer.
        val timer = timer ?: return
        timer.cancel()
        this.timer = null
    }

    private var timer: Timer? = null

    private val POLLING_TIME_MS = 250L

    private val INITIAL_DELAY_MS = 250L

    private fun notifyImaSdkAboutAdEnded() {
        val loadedAdMediaInfo = loadedAdMediaInfo ?: return
        for (cb in videoAdPlayerCallbacks) {
            cb.onEnded(loadedAdMediaInfo)
        }
    }

    private fun notifyImaSdkAboutAdError(): Boolean {
        val loadedAdMediaInfo = loadedAdMediaInfo ?: return true
        for (cb in videoAdPlayerCallbacks) {
            cb.onError(loadedAdMediaInfo)
        }
        return true
    }

    private fun notifyImaSdkAboutAdProgress(adProgress: VideoProgressUpdate) {
        val loadedAdMediaInfo = loadedAdMediaInfo ?: return
        for (cb in videoAdPlayerCallbacks) {
            cb.onAdProgress(loadedAdMediaInfo, adProgress)
        }
    }

}
