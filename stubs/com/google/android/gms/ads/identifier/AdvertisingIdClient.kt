/*
 * Stand-in for Google Play services' advertising id client (no Play services here): it reports
 * the zeroed id that a device with ad tracking limited reports.
 */
package com.google.android.gms.ads.identifier

import android.content.Context

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context) = Info("00000000-0000-0000-0000-000000000000", true)
}
