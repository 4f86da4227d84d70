/*
 * Persistent key-value storage for analytics ids, kept in the app's shared preferences.
 */
package com.melrelix.playwiresdk.misc

import android.content.Context
import android.content.SharedPreferences
import com.melrelix.playwiresdk.RallavelSDK

/**
 * Reads give null for an absent string and the caller's default for an absent number.
 */
interface KeyValueStore {
    fun getString(key: String): String?
    fun getLong(key: String, default: Long): Long
    fun getFloat(key: String, default: Float): Float
    fun setString(key: String, value: String)
    fun setLong(key: String, value: Long)
    fun setFloat(key: String, value: Float)
}

/**
 * Each setter commits with apply, which updates the in-memory preferences at once and writes to
 * disk in the background, so a read right afterwards already sees the new value.
 */
class KeyValueStoreImpl(private val preferences: SharedPreferences) : KeyValueStore {
    override fun getString(key: String): String? = preferences.getString(key, null)
    override fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)
    override fun getFloat(key: String, default: Float): Float = preferences.getFloat(key, default)
    override fun setString(key: String, value: String) = preferences.edit().putString(key, value).apply()
    override fun setLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
    override fun setFloat(key: String, value: Float) = preferences.edit().putFloat(key, value).apply()

    companion object {
        // Built lazily on first use and then reused; RallavelSDK.app must already be set, or the
        // !! throws a NullPointerException. The preferences file is private to the app.
        val shared: KeyValueStore by lazy {
            KeyValueStoreImpl(RallavelSDK.app!!.getSharedPreferences("com.rallavel.analytics", Context.MODE_PRIVATE))
        }
    }
}
