/*
 * Keeps a lasting user id and a time-limited session, loads both from the key-value store when
 * built, and writes each change back. A session id is valid for 30 minutes from its start time.
 * After that, reading sessionId makes a new id, start time and random sampling ticket, saves them
 * and logs a session start. The ticket changes only along with the session, so read sessionId
 * first to get the current session's ticket.
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.misc.KeyValueStore
import com.melrelix.playwiresdk.misc.KeyValueStoreImpl
import com.melrelix.playwiresdk.misc.UUIDUtils

class AnalyticsSessionManagerImpl(
    private val analyticsLogger: AnalyticsLogger = AnalyticsLoggerImpl.shared,
    private val store: KeyValueStore = KeyValueStoreImpl.shared,
) : AnalyticsSessionManager {

    private var storedUserId: String? = null
    private var storedSessionId: String? = null
    private var sessionStartTime: Long? = null
    private var _sessionSamplingTicket: Double = 0.0
    override val sessionSamplingTicket: Double
        get() = _sessionSamplingTicket

    init {
        storedUserId = store.getString(KEY_USER_ID)
        storedSessionId = store.getString(KEY_SESSION_ID)
        // A stored 0 means there is no start time, so getValidSessionId reports no session until a
        // new one is made.
        sessionStartTime = store.getLong(KEY_SESSION_START_TIME, 0L).takeIf { it != 0L }
        _sessionSamplingTicket = store.getFloat(KEY_SESSION_SAMPLING_TICKET, 0f).takeIf { it != 0f }?.toDouble() ?: 0.0
    }

    private fun generateNewSessionId(): String {
        val newId = UUIDUtils.prefixed("app_session")
        val currentTime = System.currentTimeMillis()

        storedSessionId = newId
        sessionStartTime = currentTime
        _sessionSamplingTicket = Math.random()

        store.setString(KEY_SESSION_ID, newId)
        store.setLong(KEY_SESSION_START_TIME, currentTime)
        // It is saved as a Float, so the value loaded on the next launch may differ slightly from
        // the Double kept in memory.
        store.setFloat(KEY_SESSION_SAMPLING_TICKET, _sessionSamplingTicket.toFloat())

        return newId
    }

    private fun getValidSessionId(): String? {
        val sessionId = storedSessionId ?: return null
        val startTime = sessionStartTime ?: return null
        // Age counts from when the session was created, not from its last use. With a start of
        // 1,000,000 ms, a read at 2,800,001 ms gives an age of 1,800,001 ms, which is over the
        // limit, so a new session begins.
        val sessionAge = System.currentTimeMillis() - startTime
        if (sessionAge > SESSION_TIMEOUT_MS) {
            return null
        }
        return sessionId
    }

    override val sessionId: String
        get() =
            getValidSessionId() ?: generateNewSessionId().also { analyticsLogger.logSessionStart(it) }

    override val userId: String
        get() = storedUserId ?: UUIDUtils.prefixed("app_user").also {
            storedUserId = it
            store.setString(KEY_USER_ID, it)
        }

    companion object {
        val shared: AnalyticsSessionManager by lazy {
            AnalyticsSessionManagerImpl()
        }

        private const val KEY_USER_ID = "user_id"
        private const val KEY_SESSION_ID = "session_id"
        private const val KEY_SESSION_START_TIME = "session_start_time"
        private const val KEY_SESSION_SAMPLING_TICKET = "session_sampling_ticket"
        private const val SESSION_TIMEOUT_MS = 30 * 60 * 1000
    }
}
