/*
 * Checks that a config with an analytics block has its config_request event uploaded to the local
 * server. Also checks that stored event data keeps JSON null apart from the string "null".
 */
package com.melrelix.playwiresdk.analytics

import com.melrelix.playwiresdk.SdkTest
import com.melrelix.playwiresdk.idleUntil
import com.melrelix.playwiresdk.startAndWait
import com.melrelix.playwiresdk.misc.AnyValueSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class AnalyticsTest : SdkTest() {
    @Test
    fun theConfigEventsAreStoredAndUploadedToTheConfiguredEndpoint() {
        val config = File.createTempFile("config", ".json").apply { deleteOnExit() }
        val activity = serve(config)
        val analytics = """"analytics": {"url": "${server!!.baseUrl}/collect", "samplingRate": 1.0},"""
        // The block is inserted only where the config has the exact text "settings": {, with the
        // server's /collect URL and a sampling rate of 1.0.
        config.writeText(File("config/mobile_config.json").readText().replace("\"settings\": {", "\"settings\": {$analytics"))
        startAndWait(activity)
        assertTrue(idleUntil { server!!.posted.any { "\"config_request\"" in it } })
        val upload = server!!.posted.first { "\"config_request\"" in it }
        // The upload must be a JSON array that carries publisher id 1024.
        assertTrue(upload, upload.startsWith("[") && "\"publisher_id\":\"1024\"" in upload)
    }

    @Test
    fun aNullInStoredEventDataIsReadAndWrittenBackAsNull() {
        val stored = """{"a":null,"b":"null"}"""
        assertEquals(stored, Json.encodeToString(AnyValueSerializer, Json.decodeFromString(AnyValueSerializer, stored)))
    }
}
