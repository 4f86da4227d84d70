/*
 * Schedules the view ad's next automatic refresh and cancels a pending one.
 */
package com.melrelix.playwiresdk.ads.view

interface PWViewAdAutoRefreshServiceInterface {
    fun scheduleAutoRefresh(interval: Long, handler: () -> Unit)
    fun invalidateLoad()
}
