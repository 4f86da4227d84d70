/*
 * Parses the config JSON tree into PMConfig objects, with one builder for each level. createConfig
 * reads app, networks and units; each unit reads its size, refresh and networks; each unit network
 * reads its vast and vastGam entries. Required fields use throwing getters, so one bad entry stops
 * the whole parse, and PMConfigBuilder turns that into a null config. These are unit and network
 * names, unit mode, network type, vast url and vastGam code. Enum fields go through valueOf, so an
 * unknown name throws IllegalArgumentException rather than JSONException.
 */
@file:JvmName("PMConfigKt")

package com.melrelix.playwiresdk.config

import java.util.Hashtable

import org.json.JSONException
import org.json.JSONObject

// Optional fields fall back to null when they are missing or have the wrong type.

private fun createApp(json: JSONObject): PMConfigApp {
    val storeUrl = try { json.getString("storeUrl") } catch (e: JSONException) { null }
    val childProtection = try { json.getBoolean("childProtection") } catch (e: JSONException) { null }
    val publisherUrl = try { json.getString("publisherUrl") } catch (e: JSONException) { null }
    val categoriesArray = try { json.getJSONArray("categories") } catch (e: JSONException) { null }
    return PMConfigApp(
        storeUrl = storeUrl,
        childProtection = childProtection,
        publisherUrl = publisherUrl,
        categories = categoriesArray?.let { array -> Array(array.length()) { i -> array.getString(i) } },
    )
}

@Throws(JSONException::class)
internal fun createConfig(json: JSONObject): PMConfig {
    val appJson = try { json.getJSONObject("app") } catch (e: JSONException) { null }
    val app = appJson?.let { createApp(it) }
    val networksJson = try { json.getJSONObject("networks") } catch (e: JSONException) { null }
    val networks = networksJson?.let { networksObject ->
        val table = Hashtable<String, PMConfigNetwork>()
        // Each value must itself be an object. A non-object value throws and fails the whole
        // config, whereas a missing networks key only gives null.
        for (key in networksObject.keys()) {
            val network = networksObject.getJSONObject(key)
            table[key] = createNetwork(network)
        }
        table
    }
    val unitsArray = try { json.getJSONArray("units") } catch (e: JSONException) { null }
    return PMConfig(
        app = app,
        networks = networks,
        units = unitsArray?.let { array -> Array(array.length()) { i -> createUnit(array.getJSONObject(i)) } },
    )
}

private fun createNetwork(json: JSONObject): PMConfigNetwork =
    PMConfigNetwork(
        type = PMConfigNetworkType.valueOf(json.getString("type")),
    )

private fun createUnit(json: JSONObject): PMConfigUnit {
    val name = json.getString("name")
    val mode = PMConfigUnitMode.valueOf(json.getString("mode"))
    val timeToClose = try { json.getInt("timeToClose") } catch (e: JSONException) { null }
    val sizeJson = try { json.getJSONObject("size") } catch (e: JSONException) { null }
    val size = sizeJson?.let { createUnitSize(it) }
    val refreshJson = try { json.getJSONObject("refresh") } catch (e: JSONException) { null }
    val refresh = refreshJson?.let { createUnitRefresh(it) }
    val networksArray = try { json.getJSONArray("networks") } catch (e: JSONException) { null }
    return PMConfigUnit(
        name = name,
        mode = mode,
        timeToClose = timeToClose,
        size = size,
        refresh = refresh,
        networks = networksArray?.let { array ->
            Array(array.length()) { i -> createUnitNetwork(array.getJSONObject(i)) }
        },
    )
}

private fun createUnitNetwork(json: JSONObject): PMConfigUnitNetwork {
    val name = json.getString("name")
    // vast and vastGam are parsed separately, so a unit network can have either, both or neither.
    val vastJson = try { json.getJSONObject("vast") } catch (e: JSONException) { null }
    val vast = vastJson?.let { createUnitNetworkVast(it) }
    val vastGamJson = try { json.getJSONObject("vastGam") } catch (e: JSONException) { null }
    return PMConfigUnitNetwork(
        name = name,
        vast = vast,
        vastGam = vastGamJson?.let { createUnitNetworkVastGam(it) },
    )
}

private fun createUnitNetworkVast(json: JSONObject): PMConfigUnitNetworkVast =
    PMConfigUnitNetworkVast(
        url = json.getString("url"),
    )

private fun createUnitNetworkVastGam(json: JSONObject): PMConfigUnitNetworkVastGam =
    PMConfigUnitNetworkVastGam(
        code = json.getString("code"),
    )

/**
 * Each missing field becomes null on its own. An empty refresh object gives a PMConfigUnitRefresh
 * with all five fields null, not a null refresh.
 */
private fun createUnitRefresh(json: JSONObject): PMConfigUnitRefresh {
    return PMConfigUnitRefresh(
        autoTime = try { json.getInt("autoTime") } catch (e: JSONException) { null },
        autoMaxCount = try { json.getInt("autoMaxCount") } catch (e: JSONException) { null },
        manualTime = try { json.getInt("manualTime") } catch (e: JSONException) { null },
        manualMaxCount = try { json.getInt("manualMaxCount") } catch (e: JSONException) { null },
        frequencyCap = try { json.getInt("frequencyCap") } catch (e: JSONException) { null },
    )
}

/**
 * Unlike the other optional numbers, optInt gives 0 rather than null when width or height is
 * missing or not numeric. For example, {"width":320} becomes 320 by 0.
 */
private fun createUnitSize(json: JSONObject): PMConfigUnitSize {
    return PMConfigUnitSize(
        width = json.optInt("width"),
        height = json.optInt("height"),
    )
}
