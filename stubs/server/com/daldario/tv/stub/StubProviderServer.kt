/*
 * Stand-in for the IPTV provider's server, for the tests and the start command: the panel's
 * player_api.php, the stream paths and the backend under /AndroidApp, served on 127.0.0.1 from
 * catalog.json. It checks credentials, filters by category, answers 404 for an unknown or missing
 * stream and 509 for one the data marks busy, and keeps the requests and log lines it received.
 * Every stream is a WAV file of the length the data gives (120 s by default), whatever its extension.
 */
package com.daldario.tv.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class StubProviderServer : AutoCloseable {
    private val catalog = JSONObject(javaClass.getResource("/catalog.json")!!.readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val requests = CopyOnWriteArrayList<String>()
    val logLines = CopyOnWriteArrayList<String>()
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        requests += exchange.requestURI.toString()
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val path = exchange.requestURI.path
        val stream = Regex("/(live|movie|series)/([^/]+)/([^/]+)/([^/.]+)\\.\\w+").matchEntire(path)
        when {
            path == "/player_api.php" -> reply(exchange, 200, api(query))
            path == "/AndroidApp/activate" -> catalog.getJSONObject("codes").optString(query["code"].orEmpty()).let { user ->
                val account = users().firstOrNull { it.getString("username") == user }
                if (account == null) reply(exchange, 404, "") else reply(exchange, 200, account.toString())
            }
            path == "/AndroidApp/version.json" -> reply(exchange, 200, catalog.getJSONObject("version").toString())
            path == "/AndroidApp/logs" && exchange.requestMethod == "POST" -> {
                logLines += exchange.requestBody.bufferedReader().readLines().filter { it.isNotBlank() }
                exchange.sendResponseHeaders(204, -1)
            }
            path == "/AndroidApp/logs" -> reply(exchange, 200, logLines.joinToString("\n"))
            stream != null -> {
                val (kind, user, pass, id) = stream.destructured
                val known = when (kind) {
                    "live" -> objects("live_streams").map { it.getString("stream_id") }
                    "movie" -> objects("vod_streams").map { it.getString("stream_id") }
                    else -> catalog.getJSONObject("episodes").let { all -> all.keys().asSequence().flatMap { objects(all.getJSONArray(it)) }.map { it.getString("id") }.toList() }
                }
                when {
                    account(user, pass) == null -> reply(exchange, 401, "")
                    id in strings("busy") -> reply(exchange, 509, "")
                    id !in known || id in strings("missing") -> reply(exchange, 404, "")
                    else -> reply(exchange, 200, wav(catalog.getJSONObject("durations").optInt(id, 120)))
                }
            }
            else -> reply(exchange, 404, "")
        }
    }

    private fun api(query: Map<String, String>): String {
        if (account(query["username"], query["password"]) == null) return """{"user_info":{"auth":0}}"""
        val category = query["category_id"]
        fun list(name: String) = JSONArray(objects(name).filter { category == null || it.getString("category_id") == category }).toString()
        return when (query["action"]) {
            null -> """{"user_info":{"auth":1,"username":"${query["username"]}"}}"""
            "get_live_categories" -> catalog.getJSONArray("live_categories").toString()
            "get_vod_categories" -> catalog.getJSONArray("vod_categories").toString()
            "get_series_categories" -> catalog.getJSONArray("series_categories").toString()
            "get_live_streams" -> list("live_streams")
            "get_vod_streams" -> list("vod_streams")
            "get_series" -> list("series")
            "get_series_info" -> {
                val episodes = objects(catalog.getJSONObject("episodes").optJSONArray(query["series_id"].orEmpty()) ?: JSONArray())
                JSONObject().put("episodes", JSONObject(episodes.groupBy { it.getInt("season").toString() }.mapValues { JSONArray(it.value) })).toString()
            }
            "get_short_epg" -> {
                val nowSeconds = System.currentTimeMillis() / 1000
                val listings = objects(catalog.getJSONObject("epg").optJSONArray(query["stream_id"].orEmpty()) ?: JSONArray()).map {
                    JSONObject().put("title", it.getString("title"))
                        .put("start_timestamp", nowSeconds + it.getLong("start_min") * 60)
                        .put("stop_timestamp", nowSeconds + it.getLong("stop_min") * 60)
                }
                JSONObject().put("epg_listings", JSONArray(listings)).toString()
            }
            else -> "[]"
        }
    }

    private fun users() = objects("users")

    private fun account(user: String?, pass: String?) = users().firstOrNull { it.getString("username") == user && it.getString("password") == pass }

    private fun objects(name: String) = objects(catalog.getJSONArray(name))

    private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    private fun strings(name: String) = catalog.getJSONArray(name).let { array -> (0 until array.length()).map { array.getString(it) } }

    /** A WAV file of that many seconds of 8 kHz mono µ-law samples, all zero. */
    private fun wav(seconds: Int): ByteArray {
        val dataSize = 8_000 * seconds
        return ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(7).putShort(1).putInt(8_000).putInt(8_000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(dataSize).array()
    }

    private fun reply(exchange: HttpExchange, status: Int, body: String) = reply(exchange, status, body.toByteArray())

    private fun reply(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }
}
