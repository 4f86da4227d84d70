/*
 * Sends requests with a Ktor CIO client; a status outside 2xx throws, and a Unit type reads no
 * body.
 */
package com.melrelix.playwiresdk.misc

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.util.reflect.TypeInfo

/**
 * The default client sets expectSuccess, so Ktor throws on a non-2xx status before any body is
 * read.
 */
class HTTPClientImpl(private val client: HttpClient = HttpClient(CIO) { expectSuccess = true }) : HTTPClient {

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T : Any> sendRequest(
        url: String,
        typeInfo: TypeInfo,
        method: HTTPMethod,
        body: Any?,
        headers: Map<String, String>?
    ): T {
        val response = client.request(url) {
            // Only POST maps to Post; any other HTTPMethod is sent as GET.
            this.method = if (method == HTTPMethod.POST) HttpMethod.Post else HttpMethod.Get
            headers?.forEach { (name, value) -> header(name, value) }
            // The JSON content type and the body are set only when a body is given.
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        }
        // When Unit::class is requested, the result returns without reading the body, so an empty
        // response still succeeds.
        if (typeInfo.type == Unit::class) return Unit as T
        return response.body(typeInfo)
    }

    companion object {
        /**
         * Built lazily on first use, then shared by every caller.
         */
        val shared: HTTPClient by lazy { HTTPClientImpl() }
    }
}
