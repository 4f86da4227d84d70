/*
 * Abstract base for a header bidder: subclasses give the server type and may override the
 * suspending load, while the base holds the config, a log context tagged with the ad unit id, and
 * weak references to the ads it serves. The config must be set before logContext is assigned,
 * since the setter reads it.
 */
package com.melrelix.playwiresdk.headerbidding

import android.content.Context
import com.melrelix.playwiresdk.PWAdServerType
import com.melrelix.playwiresdk.ads.PWAd
import java.lang.ref.WeakReference

abstract class PWAdBidder {

    open var logContext: Map<String, Any>? = null
        set(value) {
            // Copies the given map, or starts empty on null, so adding the ad unit id never
            // changes the caller's map.
            val context = value?.let { HashMap<String, Any>(it) } ?: HashMap()
            context["bidderAdUnit"] = this.config.adUnitConfig.adUnitId
            field = context
        }

    open lateinit var config: PWAdBidderConfig

    /**
     * Weak references keep the bidder from holding ads alive, and getAdContents skips those
     * already collected.
     */
    private var weakAdContents: List<WeakReference<PWAd>> = listOf()

    val name: String
        get() = this::class.simpleName ?: "PWAdBidder"

    abstract val type: PWAdServerType

    companion object {
        fun register() {}
    }

    open suspend fun load(context: Context) {}

    // AdContents

    protected fun clearAdContents() {
        this.weakAdContents.forEach { it.clear() }
        this.weakAdContents = listOf()
    }

    protected fun getAdContents(): List<PWAd> =
        this.weakAdContents.mapNotNull { it.get() }

    fun setupAdContents(adContents: List<PWAd>) {
        this.weakAdContents = adContents.map { WeakReference(it) }
    }

}
