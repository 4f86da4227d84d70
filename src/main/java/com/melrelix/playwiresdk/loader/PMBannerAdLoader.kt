/*
 * Adds automatic and manual refresh on top of the base waterfall for banners. load stores the
 * caller's callback and runs one request, and every later result goes to that same stored
 * callback. Later requests are scheduled through TaskScheduler and then posted to the main thread.
 * After a fill, no new load is scheduled until an impression of a non-video ad or the end of
 * playback triggers one; a no fill schedules an automatic retry. autoCount and manualCount limit
 * how many refreshes of each kind happen.
 */
package com.melrelix.playwiresdk.loader

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.melrelix.playwiresdk.ads.PMAd
import com.melrelix.playwiresdk.ads.view.banner.PMBannerAd
import com.melrelix.playwiresdk.config.PMConfigUnitRefresh
import com.melrelix.playwiresdk.logger.LoggerImpl
import com.melrelix.playwiresdk.logger.info
import com.melrelix.playwiresdk.logger.warning
import com.melrelix.playwiresdk.misc.TaskScheduler

class PMBannerAdLoader internal constructor (val context: Context, configuration: PMAdLoaderConfiguration) : PMAdLoader(configuration) {
  private val taskScheduler: TaskScheduler = TaskScheduler()
  private val mainHandler: Handler = Handler(Looper.getMainLooper())

  /**
   * Taken once from the unit config at construction, falling back to the default refresh settings.
   */
  private var refreshConfig = configUnit?.refresh ?: PMConfigUnitRefresh.Refresh.default

  private var onAdResult: ((PMBannerAd?) -> Unit)? = null

  private var autoCount = 0
  private var manualCount = 0
  private var lastRequestTimestamp: Long? = null
  private var lastManualRequestTimestamp: Long? = null

  private fun internalLoad() {
    super.load(context) {
      if (it != null) {
        val newAd = it.asBanner(this)

        // Returning right after delivering the ad means a fill schedules no auto refresh here.
        onAdResult?.let { callback ->
          callback(newAd)
          return@load
        }
      }

      onAdResult?.invoke(null)

      scheduleAutoLoad()
    }
  }

  private fun scheduleAutoLoad() {
    // autoTime is in seconds, so with autoTime 30 the next load runs after 30000 ms.
    if (autoCount < refreshConfig.autoMaxCount) {
      val delay = refreshConfig.autoTime

      autoCount += 1

      scheduleLoad(delay * 1000L)
    }
    else
      LoggerImpl.shared.info("AdLoadingRefreshAutoCountReached", "Ad Unit stopped refreshing because max count has been reached", mapOf("ad unit" to configuration.adUnitName))
  }

  private fun scheduleLoad(after: Long) {
    taskScheduler.scheduleTask(after) {
      // Posting to the main looper makes internalLoad run on the main thread.
      mainHandler.post { internalLoad() }
    }
  }

  private fun scheduleManualLoad() {
    // Manual refreshes are also limited by autoMaxCount and must be more than manualTime seconds
    // apart; with manualTime 30 and the last manual request 20 s ago, 20 > 30 fails and only a
    // warning is logged.
    if (manualCount < refreshConfig.autoMaxCount) {
      val delay = refreshConfig.manualTime
      // No previous manual request counts as long ago
      val delta = (System.currentTimeMillis() - (lastManualRequestTimestamp ?: 0L)) / 1000

      if (delta > delay) {
        lastManualRequestTimestamp = System.currentTimeMillis()
        manualCount += 1

        scheduleLoad(100)
      }
      else
        LoggerImpl.shared.warning("AdLoadingUserRefreshManualSoon", "Trying to refresh an ad unit very soon", mapOf("ad unit" to configuration.adUnitName))
    }
    else
      LoggerImpl.shared.info("AdLoadingRefreshManualCountReached", "Ad Unit failed refreshing by user because max count has been reached", mapOf("ad unit" to configuration.adUnitName))
  }

  override fun adImpressed(ad: PMAd) {
    if (!ad.isVideo) {
      scheduleAutoLoad()
    }
  }

  internal fun bannerAdFinishedPlaying(banner: PMBannerAd) {
    // Reloads 100 ms after playback ends, without counting against autoCount.
    scheduleLoad(100)
  }

  fun load(onAdResult: (PMBannerAd?) -> Unit) {
    this.onAdResult = onAdResult

    internalLoad()
  }

  fun refresh() {
    scheduleManualLoad()
  }
}
