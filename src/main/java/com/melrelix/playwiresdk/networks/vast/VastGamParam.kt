/*
 * Defines the query parameters of the Ad Manager VAST tag, one enum constant per key, emitted in
 * declaration order. Constants with fixed values return their constructor value; those built from
 * config override getValue and URL-encode their own output. toKeyValueString joins key and value
 * without any further encoding.
 */
package com.melrelix.playwiresdk.networks.vast

import android.net.Uri
import com.melrelix.playwiresdk.ads.GAMRequestCreator
import com.melrelix.playwiresdk.config.PMConfig
import com.melrelix.playwiresdk.config.PMConfigUnit
import com.melrelix.playwiresdk.config.PMConfigUnitNetwork
import com.melrelix.playwiresdk.loader.PMAdLoaderConfiguration
import java.net.URLEncoder

enum class VastGamParam(val value: String) {
    iu("") {
        override fun getValue(
            config: PMConfig,
            configUnit: PMConfigUnit,
            configUnitNetwork: PMConfigUnitNetwork,
            loaderConfiguration: PMAdLoaderConfiguration?
        ): String {
            // An absent vastGam entry sends an empty iu value.
            return configUnitNetwork.vastGam?.code ?: ""
        }
    },
    url("") {
        override fun getValue(
            config: PMConfig,
            configUnit: PMConfigUnit,
            configUnitNetwork: PMConfigUnitNetwork,
            loaderConfiguration: PMAdLoaderConfiguration?
        ): String {
            // Example: a store URL ending in details?id=com.example.game gives
            // com.example.game.adsenseformobileapps.com; with no usable id the value is just
            // .adsenseformobileapps.com, and encoding leaves the dots unchanged.
            val id = getIdQueryParam(config.app?.storeUrl)
            print(id)
            return URLEncoder.encode(id + ".adsenseformobileapps.com", "UTF-8")
        }
    },
    description_url("") {
        override fun getValue(
            config: PMConfig,
            configUnit: PMConfigUnit,
            configUnitNetwork: PMConfigUnitNetwork,
            loaderConfiguration: PMAdLoaderConfiguration?
        ): String {
            return URLEncoder.encode(config.app?.publisherUrl ?: "", "UTF-8")
        }
    },
    env("vp"),
    gdfp_req("1"),
    output("xml_vast4"),
    sz("640x480"),
    unviewed_position_start("1"),
    _impl("s") {
        // The key is emitted as impl rather than the constant's name _impl.
        override fun getName(): String {
            return "impl"
        }
    },
    nofb("1"),
    cust_params("") {
        override fun getValue(
            config: PMConfig,
            configUnit: PMConfigUnit,
            configUnitNetwork: PMConfigUnitNetwork,
            loaderConfiguration: PMAdLoaderConfiguration?
        ): String {
            val creator = GAMRequestCreator()
            val targeting = creator.targeting(loadTargeting = loaderConfiguration?.targeting?.getTargeting())

            // Pairs are joined first and then encoded as one string, so {a=1, b=2} becomes
            // a%3D1%26b%3D2, and its & and = cannot split the outer query.
            return URLEncoder.encode(targeting.entries.joinToString("&") { "${it.key}=${it.value}" }, "UTF-8")
        }
    };

    /**
     * Defaults to the constant's declared name, which becomes the query key.
     */
    open fun getName(): String {
        return name
    }

    open fun getValue(
        config: PMConfig,
        configUnit: PMConfigUnit,
        configUnitNetwork: PMConfigUnitNetwork,
        loaderConfiguration: PMAdLoaderConfiguration?
    ): String {
        return value
    }

    fun toKeyValueString(
        config: PMConfig,
        configUnit: PMConfigUnit,
        configUnitNetwork: PMConfigUnitNetwork,
        loaderConfiguration: PMAdLoaderConfiguration?
    ): String {
        return "${getName()}=${getValue(config, configUnit, configUnitNetwork, loaderConfiguration)}"
    }

    /**
     * Returns an empty string for a null URL, a parse exception or a URL with no id parameter.
     */
    internal fun getIdQueryParam(storeUrl: String?): String {
        if (storeUrl == null) return ""
        var parsedUrl: Uri? = null
        try {
            parsedUrl = Uri.parse(storeUrl)
        } catch (_: Exception) {}
        if (parsedUrl == null) return ""
        return parsedUrl.getQueryParameter("id") ?: ""
    }
}
