/*
 * Schedules one delayed refresh callback on a java.util.Timer thread. Each new schedule cancels
 * the previous timer, so only the latest request fires.
 */
package com.melrelix.playwiresdk.ads.view

import java.util.Timer
import kotlin.concurrent.schedule

class PWViewAdAutoRefreshService : PWViewAdAutoRefreshServiceInterface {
    private var timer: Timer? = null

    override fun scheduleAutoRefresh(interval: Long, handler: () -> Unit) {
        invalidateLoad()
        timer = Timer()
        timer?.schedule(interval) { handler() }
    }

    override fun invalidateLoad() {
        timer?.cancel()
        timer = null
    }
}
