/*
 * Builds one analytics request key per call: a new prefixed request id plus the session id and
 * sampling ticket of the session manager it was given.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.misc.UUIDUtils

class AnalyticsRequestKeyProviderImpl(
    private val sessionManager: AnalyticsSessionManager = AnalyticsSessionManagerImpl.shared,
) : AnalyticsRequestKeyProvider {

    companion object {
        val shared: AnalyticsRequestKeyProvider by lazy { AnalyticsRequestKeyProviderImpl() }
    }

    override fun newRequestKey(): AnalyticsRequestKey =
        AnalyticsRequestKey(
            requestId = UUIDUtils.prefixed("app_request"),
            sessionId = sessionManager.sessionId,
            sessionSamplingTicket = sessionManager.sessionSamplingTicket,
        )
}
