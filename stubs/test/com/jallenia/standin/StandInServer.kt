/*
 * Stand-in for the two API hosts the code names (https://report-api.example and
 * https://ring-api.example), which can't be had here: a JDK HttpServer on 127.0.0.1 and a free
 * port that answers every endpoint of AdApiService, ApiService and ReportApi from its own state,
 * and serves the feed images itself. Point the code at it with the system property
 * RetrofitFactory.BASE_URL_PROPERTY set to what start() returns. For tests and the example only.
 */
package com.jallenia.standin

import com.google.gson.Gson
import com.jallenia.ad.net.FeedBean
import com.jallenia.ad.net.LaunchBean
import com.jallenia.ad.net.LoopPlayBean
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class StandInServer {

    /** The form of every request received, by path (e.g. "ad/reportCpm"). */
    val received = ConcurrentHashMap<String, MutableList<Map<String, String>>>()

    /** What getAdSwitch and getAdSwitchV4 answer: "1" shows ads. */
    @Volatile var adSwitch = "1"

    @Volatile var launchPlan = LaunchBean(cpmComplete = 0, activatePlan = 1, delayActivateCpm = 0, lowSplashCpmFilter = 0)

    @Volatile var loopPlay = LoopPlayBean(videoLoopPlay = "101001", feedLoopPlay = "101001")

    /** Feed items to pick from; image urls are names of files this server serves, e.g. "top.png". */
    val feedItems = CopyOnWriteArrayList<FeedBean>()

    /** Device ids that getBlackId reports as blacklisted. */
    val blackIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val guestIds = LinkedHashMap<String, String>()
    private val gson = Gson()
    private lateinit var server: HttpServer
    private lateinit var baseUrl: String

    /** Starts on 127.0.0.1 and a free port; gives the base url. */
    fun start(): String {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        baseUrl = "http://127.0.0.1:${server.address.port}/"
        return baseUrl
    }

    fun stop() = server.stop(0)

    fun count(path: String) = received[path]?.size ?: 0

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        if (path.startsWith("img/")) return serveImage(exchange, path.removePrefix("img/"))
        val form = exchange.requestBody.readBytes().decodeToString().split('&').filter { '=' in it }
            .associate { pair -> pair.split('=', limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] } }
        received.getOrPut(path) { CopyOnWriteArrayList() }.add(form)
        val (code, msg, data) = answer(path, form, exchange)
        val body = gson.toJson(mapOf("code" to code, "msg" to msg, "time" to System.currentTimeMillis().toString(), "data" to data))
        send(exchange, "application/json", body.toByteArray())
    }

    private fun answer(path: String, form: Map<String, String>, exchange: HttpExchange): Triple<Int, String, Any?> {
        val ok = { data: Any? -> Triple(200, "ok", data) }
        return when (path) {
            "ad/reportCpm", "ad/reportBehavior", "report/eventReport" -> ok(count(path))
            "ad/getAdSwitch" -> ok(mapOf("showAd" to adSwitch))
            "ad/launchApp" -> ok(launchPlan)
            "ad/getAdLoopPlayConfig" -> ok(loopPlay)
            "ad/randomAdFeed" -> {
                val item = feedItems.randomOrNull() ?: return Triple(404, "no feed item", null)
                ok(item.copy(topUrl = image(item.topUrl), url = image(item.url), bottomUrl = image(item.bottomUrl)))
            }
            "user/loginRegisterTourist" -> {
                val deviceId = form["deviceId"] ?: return Triple(400, "deviceId missing", null)
                ok(synchronized(guestIds) { guestIds.getOrPut(deviceId) { "guest${guestIds.size + 1}" } })
            }
            "report/ipReport" -> ok(exchange.remoteAddress.address.hostAddress)
            "report/getAdSwitchV4" -> ok(adSwitch)
            "report/getBlackId" -> ok(form["deviceId"] in blackIds)
            "report/getTime" -> ok(System.currentTimeMillis())
            else -> Triple(404, "unknown path $path", null)
        }
    }

    private fun image(name: String?) = name?.let { baseUrl + "img/" + it }

    /** A small solid image whose colour comes from its name; png or gif by the name's ending. */
    private fun serveImage(exchange: HttpExchange, name: String) {
        val format = name.substringAfterLast('.')
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(name.hashCode() or 0x404040); fillRect(0, 0, 16, 16) }
        val bytes = ByteArrayOutputStream()
        if (!ImageIO.write(image, format, bytes)) return send(exchange, "text/plain", "no image".toByteArray(), 404)
        send(exchange, "image/$format", bytes.toByteArray())
    }

    private fun send(exchange: HttpExchange, type: String, body: ByteArray, status: Int = 200) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
