/*
 * Converts a JSON config object into a PWRampConfig tree. createRampConfig reads the required
 * "settings" object and the optional "adUnits" array, and each ad unit goes through createAdUnit,
 * which calls helpers for bidding, refresh, sizes and bids. Most optional fields are read inside
 * try blocks that swallow JSONException and keep a default such as "", null, false or true. A few
 * reads are unguarded, so a missing or unreadable value there throws out of createRampConfig.
 * Entries whose enum string matches nothing come back as null and are filtered out of their lists.
 */
@file:JvmName("PWRampConfigKt")

package com.melrelix.playwiresdk.config

import com.melrelix.playwiresdk.PWAdUnitBidding
import com.melrelix.playwiresdk.ads.PWAdNetworkType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Throws JSONException if "settings" or its "publisherId" cannot be read, or if an adUnits element
 * is not an object. A missing "adUnits" just yields an empty list.
 */
fun createRampConfig(json: JSONObject): PWRampConfig {
    val settingsJson = json.getJSONObject("settings")

    val settings = createSettings(settingsJson)

    val adUnitsJson: JSONArray? = try { // getJSONArray throws JSONException when the field is missing
        json.getJSONArray("adUnits")
    } catch (e: JSONException) {
        null
    }

    // Units whose "unit" string matches no PWRampConfigAdUnitUnit return null and are dropped,
    // keeping the rest in order. For example, three entries where one says "video" yield two ad
    // units.
    val adUnits: List<PWAdUnitRampConfig> = adUnitsJson?.let { adUnitsArray ->
        val array = ArrayList<PWAdUnitRampConfig?>(adUnitsArray.length())
        (0 until adUnitsArray.length()).forEach { i ->
            val adUnitJson = adUnitsArray.getJSONObject(i)
            array.add(createAdUnit(adUnitJson))
        }
        array.filterNotNull()
    } ?: emptyList()

    return PWRampConfig(
        settings = settings,
        adUnits = adUnits
    )

}

/**
 * Only publisherId is required here. The defaults differ: gamAppId and storeUrl fall back to "",
 * while appLovinAppId, categories, geo and timeout fall back to null.
 */
private fun createSettings(json: JSONObject): PWRampConfigSettings {
    val publisherId = json.getInt("publisherId")

    var gamAppId = ""
    try {
        gamAppId = json.getString("gamAppId")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    var appLovinAppId: String? = null
    try {
        appLovinAppId = json.getString("appLovinAppId")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    var storeUrl = ""
    try {
        storeUrl = json.getString("storeUrl")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    var categoriesJson: JSONArray? = null
    try {
        categoriesJson = json.getJSONArray("categories")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }
    // The element reads are unguarded. An element that getString rejects throws out of the whole
    // parse, even though a missing "categories" field is tolerated.
    val categories: List<String>? = categoriesJson?.let { array ->
        (0 until array.length()).map({ i -> array.getString(i) })
    }

    var analyticsJson: JSONObject? = null
    try {
        analyticsJson = json.getJSONObject("analytics")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }
    // Analytics stays null when "analytics" is absent, rather than becoming a defaulted object.
    val analytics = createConfigAnalytics(analyticsJson)

    var isGeoEnabled: Boolean? = null
    try {
        isGeoEnabled = json.getBoolean("geo")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    // This timeout is read as an Int, whereas the bidding timeout in createBidding is read as a
    // Double.
    var timeout: Int? = null
    try {
        timeout = json.getInt("timeout")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    var amazonJson: JSONObject? = null
    try {
        amazonJson = json.getJSONObject("amazon")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }
    // This is null when the "amazon" object is absent.
    val amazon = createConfigBidder(amazonJson)

    return PWRampConfigSettings(
        publisherId = publisherId,
        gamAppId = gamAppId,
        appLovinId = appLovinAppId,
        storeUrl = storeUrl,
        geo = isGeoEnabled,
        timeout = timeout,
        categories = categories,
        analytics = analytics,
        amazon = amazon
    )
}

/**
 * When "enabled" is missing it defaults to true, so an analytics object without that key counts as
 * enabled. url and samplingRate stay null when absent.
 */
private fun createConfigAnalytics(json: JSONObject?): PWAnalyticsSettings? {

    if (json == null)
        return null

    var enabled = true
    try {
        enabled = json.getBoolean("enabled")
    } catch (e: JSONException) { //Ignored
    }

    var url: String? = null
    try {
        url = json.getString("url")
    } catch (e: JSONException) { //Ignored
    }

    var samplingRate: Double? = null
    try {
        samplingRate = json.getDouble("samplingRate")
    } catch (e: JSONException) { //Ignored
    }

    return PWAnalyticsSettings(
        enabled,
        url,
        samplingRate,
    )
}

/**
 * Returns null only when "unit" names no known ad mode. A missing "unit" throws instead, because
 * that read is unguarded. alias and code default to "".
 */
private fun createAdUnit(json: JSONObject): PWAdUnitRampConfig? {

    var alias = ""
    try {
        alias = json.getString("alias")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    val unitAdMode = json.getString("unit")
    // For example, "rewarded_ad" selects Rewarded, while "rewarded" matches nothing and drops the
    // ad unit.
    val unit = PWRampConfigAdUnitUnit.entries.find { it.adMode() == unitAdMode }
        ?: return null

    var code = ""
    try {
        code = json.getString("code")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    var biddingJson: JSONObject? = null
    try {
        biddingJson = json.getJSONObject("bidding")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }
    // createBidding can itself return null, so bidding ends up null both when "bidding" is absent
    // and when parsing it fails.
    val bidding: PWAdUnitBidding? = if (biddingJson == null) null else createBidding(biddingJson)

    var appLovinUnitId: String? = null
    try {
        appLovinUnitId = json.getString("appLovinUnitId")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    var appLovinRatio: Double? = null
    try {
        appLovinRatio = json.getDouble("appLovinRatio")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    var appLovinRefreshEnabled: Boolean? = null
    try {
        appLovinRefreshEnabled = json.getBoolean("appLovinRefreshEnabled")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    var refreshJson: JSONObject? = null
    try {
        refreshJson = json.getJSONObject("refresh")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }
    // This is null when "refresh" is absent or its type is unrecognised.
    val refresh: PWRampConfigAdUnitRefresh? = createAdUnitRefresh(refreshJson)

    val sizesJson: JSONArray? = try { // getJSONArray throws JSONException when the field is missing
        json.getJSONArray("sizes")
    } catch (e: JSONException) {
        null
    }

    // Each size is an inner array of ints, and an entry that cannot be read that way is skipped.
    // For example, [[320,50],"x",[300,250]] becomes [[320,50],[300,250]]. The inner length is not
    // checked, and a missing "sizes" gives an empty list.
    val sizes: List<List<Int>> = sizesJson?.let { sizesArray ->
        (0 until sizesArray.length()).map { i ->
            try {
                val sizeJson = sizesArray.getJSONArray(i)

                (0 until sizeJson.length()).map { sizeJson.getInt(it) }

            } catch (e: JSONException) {
                null
            }
        }
    } ?.filterNotNull() ?: emptyList()

    var includeNative = false
    try {
        includeNative = json.getBoolean("includeNative")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    val bidsJson: JSONArray? = try { // getJSONArray throws JSONException when the field is missing
        json.getJSONArray("bids")
    } catch (e: JSONException) {
        null
    }

    // Bids with an unrecognised "bidder" are dropped. An element that is not an object throws out
    // of the parse.
    val bids: List<PWAdUnitBidRampConfig> = bidsJson?.let { bidsArray ->
        val array = ArrayList<PWAdUnitBidRampConfig?>(bidsArray.length())
        (0 until bidsArray.length()).forEach { i ->
            val bidJson = bidsArray.getJSONObject(i)
            array.add(createAdUnitBid(bidJson))
        }
        array.filterNotNull()
    } ?: emptyList()


    return PWAdUnitRampConfig(
        alias = alias,
        unit = unit,
        code = code,
        bidding = bidding,
        appLovinUnitId = appLovinUnitId,
        appLovinRatio = appLovinRatio,
        appLovinRefreshEnabled = appLovinRefreshEnabled,
        sizes = sizes,
        refresh = refresh,
        includeNative = includeNative,
        bids = bids
    )
}

/**
 * Returns null when reading a network element throws. For example, a failed getString discards the
 * whole bidding block, while a missing "networks" only gives an empty list. For multiplier and
 * timeout, a JSONException leaves the value null, but any other exception returns null for the
 * whole bidding block.
 */
private fun createBidding(json: JSONObject): PWAdUnitBidding? {
    val networks: List<PWAdNetworkType> = try {
        val networksJson: JSONArray? = try {
            json.getJSONArray("networks")
        } catch (e: JSONException) { //Ignored
            null
        }
        val networksStrings: List<String>? = networksJson?.let { array ->
            (0 until array.length()).map { i -> array.getString(i) }
        }
        // Names matching no PWAdNetworkType serverName are skipped silently, so the list can come
        // out shorter than the JSON array.
        networksStrings?.mapNotNull { networkName -> PWAdNetworkType.entries.find { it.serverName == networkName } }
            ?: emptyList()
    } catch (e: Exception) {
        return null
    }

    var multiplier: Double? = null
    try {
        multiplier = json.getDouble("multiplier")
    } catch (e: JSONException) { //Ignored

    } catch (e: Exception) {
        return null
    }

    var timeout: Double? = null
    try {
        timeout = json.getDouble("timeout")
    } catch (e: JSONException) { //Ignored

    } catch (e: Exception) {
        return null
    }

    return PWAdUnitBidding(
        networks = networks,
        multiplier = multiplier,
        timeout = timeout
    )

}

/**
 * Once a refresh object exists, "type" is required: a missing type throws and an unknown type
 * returns null. The rate stays null when absent.
 */
private fun createAdUnitRefresh(json: JSONObject?): PWRampConfigAdUnitRefresh? {

    if(json == null)
        return null

    val refreshType = json.getString("type")
    val type = PWRampConfigAdUnitRefreshType.entries.find { it.refreshType() == refreshType }
        ?: return null

    var rate: Int? = null
    try {
        rate = json.getInt("rate")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }


    return PWRampConfigAdUnitRefresh(
        type,
        rate,
    )
}

/**
 * "bidder" is required and throws when missing. An unknown bidder returns null, and that bid is
 * then filtered out.
 */
private fun createAdUnitBid(json: JSONObject): PWAdUnitBidRampConfig? {

    val bidder = json.getString("bidder")
    val bidTypeParams = PWAdUnitBidTypeRampConfig.entries.find { it.bidType() == bidder }
        ?: return null

    var paramsJson: JSONObject? = null
    try {
        paramsJson = json.getJSONObject("params")
    } catch (e: JSONException) {
        // Ignored if value is missing
    }

    val params = createBidParams(paramsJson)

    val sizesJson: JSONArray? = try { // getJSONArray throws JSONException when the field is missing
        json.getJSONArray("sizes")
    } catch (e: JSONException) {
        null
    }

    // Uses the same filtering as the ad-unit sizes. Unlike those, a missing "sizes" leaves this
    // null instead of an empty list.
    val sizes: List<List<Int>>? = sizesJson?.let { sizesArray ->
        (0 until sizesArray.length()).map { i ->
            try {
                val sizeJson = sizesArray.getJSONArray(i)

                (0 until sizeJson.length()).map { sizeJson.getInt(it) }

            } catch (e: JSONException) {
                null
            }
        }
    } ?.filterNotNull()

    return PWAdUnitBidRampConfig(
        bidder = bidTypeParams,
        params = params,
        sizes = sizes
    )
}

/**
 * Params are null only when there is no "params" object. A present object without "adUnitId" gives
 * "".
 */
private fun createBidParams(json: JSONObject?): PWAdUnitBidParamsRampConfig? {

    if (json == null) {
        return null
    } else {
        var adUnitId = ""
        try {
            adUnitId = json.getString("adUnitId")
        } catch (e: JSONException) {
            // Ignored if value is missing
        }
        return PWAdUnitBidParamsRampConfig(adUnitId)
    }
}

/**
 * "enabled" defaults to false here, the opposite of the analytics default. id stays null when
 * absent.
 */
private fun createConfigBidder(json: JSONObject?): PWBidderRampConfig? {

    if(json == null)
        return null

    var enabled = false
    try {
        enabled = json.getBoolean("enabled")
    } catch (e: JSONException) { //Ignored
    }

    var id: String? = null
    try {
        id = json.getString("id")
    } catch (e: JSONException) { //Ignored
    }


    return PWBidderRampConfig(
        enabled,
        id,
    )
}
