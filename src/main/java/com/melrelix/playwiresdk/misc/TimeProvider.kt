/*
 * Supplies the current time in milliseconds, so analytics timing can be measured.
 */
package com.melrelix.playwiresdk.misc

interface TimeProvider {
    fun now(): Long
}

class TimeProviderImpl : TimeProvider {
    override fun now(): Long = System.currentTimeMillis()
}
