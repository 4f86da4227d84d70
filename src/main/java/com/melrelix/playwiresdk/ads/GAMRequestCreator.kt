/*
 * Builds ad-request targeting from several sources and copies it into an Ad Manager request
 * builder.
 */
package com.melrelix.playwiresdk.ads

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.melrelix.playwiresdk.RallavelSDK

internal class GAMRequestCreator {
    /**
     * Calls targeting with the same arguments, adds each resulting pair as custom targeting, and
     * returns that same builder.
     */
    fun builder(
        adRequestBuilder: AdManagerAdRequest.Builder,
        adUnitTargeting: Map<String, String>? = null,
        loadTargeting: Map<String, String>? = null,
        unitTargeting: PWTargeting? = null,
        bidTargeting: Map<String, String>? = null
    ) = adRequestBuilder.also {
        targeting(adUnitTargeting, loadTargeting, unitTargeting, bidTargeting).forEach { (key, value) ->
            it.addCustomTargeting(key, value)
        }
    }

    /**
     * The sources are applied in this fixed order: ad unit, load, global SDK targeting, unit, bid,
     * then app categories.
     */
    fun targeting(
        adUnitTargeting: Map<String, String>? = null,
        loadTargeting: Map<String, String>? = null,
        unitTargeting: PWTargeting? = null,
        bidTargeting: Map<String, String>? = null
    ) = PWTargeting()
        .add(adUnitTargeting)
        .add(loadTargeting)
        .add(RallavelSDK.targeting)
        .add(unitTargeting)
        .add(bidTargeting).apply {
            // A null or empty category list adds nothing; categories ["news","sports"] become
            // sitecont_cat = "news,sports".
            RallavelSDK.config?.app?.categories?.let {
                if(it.isNotEmpty()) add(mapOf("sitecont_cat" to it.joinToString(",")))
            }
        }.targeting
}
