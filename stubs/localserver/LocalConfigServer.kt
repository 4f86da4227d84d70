/*
 * Stand-in for the config CDN and the analytics endpoint (those servers can't be had here): a
 * small HTTP server on this machine. GET of any .../mobile_config.json answers the given config
 * file, after answering 503 to the first failuresLeft such requests; POST bodies, such as analytics
 * uploads, are kept in order. Point the SDK at it with the system property rallavel.configHost set
 * to its baseUrl.
 */
package localserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class LocalConfigServer(private val configFile: File) {
    val posted: MutableList<String> = Collections.synchronizedList(mutableListOf())
    @Volatile var failuresLeft = 0
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String
        get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val body = when {
                exchange.requestMethod == "POST" -> {
                    posted.add(exchange.requestBody.readBytes().decodeToString())
                    ByteArray(0)
                }
                exchange.requestURI.path.endsWith("/mobile_config.json") -> configFile.readBytes()
                else -> null
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1)
            } else if (exchange.requestMethod == "GET" && failuresLeft > 0) {
                failuresLeft--
                exchange.sendResponseHeaders(503, -1)
            } else {
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
                exchange.responseBody.write(body)
            }
            exchange.close()
        }
    }

    fun start(): LocalConfigServer = apply { server.start() }

    fun stop() = server.stop(0)
}
