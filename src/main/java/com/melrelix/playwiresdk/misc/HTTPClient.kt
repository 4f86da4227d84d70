/*
 * Abstracts HTTP requests whose response body is decoded into T as described by typeInfo.
 */
package com.melrelix.playwiresdk.misc

import io.ktor.util.reflect.TypeInfo

/**
 * Interface wrapping Ktor calls
 */
interface HTTPClient {
    @Throws(Error::class)
    suspend fun <T : Any> sendRequest(
        url: String,
        typeInfo: TypeInfo,
        method: HTTPMethod = HTTPMethod.GET,
        body: Any? = null,
        headers: Map<String, String>? = null
    ): T
}

enum class HTTPMethod { GET, POST }
