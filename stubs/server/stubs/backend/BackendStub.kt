/*
 * Stand-in for the app's own backend, which can't be had here: the REST API that api/ApiService.kt
 * calls and the ActionCable-style websocket at /cable (websocket/EasyWebSocketListener.kt).
 * It listens on localhost, holds its state in memory, loaded at start from a JSON data file
 * (stubs/server/data.json unless another is named), and applies every change the app sends, so later
 * reads see it. Requests other than the login need a token that the login issued.
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.util.UUID

class BackendStub(dataFile: File = File("stubs/server/data.json")) {

    /** One call as the routes see it: path parameters, query, JSON body and the caller. */
    class Call(val params: List<String>, val query: Map<String, String>, val body: JsonElement, val user: JsonObject?) {
        fun id() = params[0].toInt()
        fun int(name: String) = query[name]?.toIntOrNull()
        fun field(name: String): JsonElement? = (body as? JsonObject)?.get(name)?.takeUnless { it.isJsonNull }
    }

    class Reply(val code: Int, val json: JsonElement = JsonObject())

    private class Route(val method: String, val pattern: Regex, val needs: String?, val handler: (Call) -> Reply)

    private class Subscription(val socket: WebSocket, val identifier: String, val params: JsonObject, val token: String?)

    val data: JsonObject = JsonParser().parse(dataFile.readText()).asJsonObject
    /** The REST calls received, in order, as "METHOD /path". */
    val calls = ArrayList<String>()
    private val tokens = HashMap<String, JsonObject>()
    private val subscriptions = ArrayList<Subscription>()
    private val routes = ArrayList<Route>()
    private val server = MockWebServer()
    private val gson = Gson()

    init {
        route("POST", "/api/v1/login", ::login, open = true)
        route("POST", "/api/v1/orders/change_location", ::changeLocation)
        route("GET", "/api/v1/indicators/ranking", ::rankingTopFive)
        route("GET", "/rankings.json", ::ranking)
        assemblerRoutes()
        checkerRoutes()
        gateRoutes()
        rolesRoutes()
        stockRoutes()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@BackendStub) { answer(request) }
        }
    }

    /** Starts listening on localhost; port 0 takes a free one. Returns the base URL for the app. */
    fun start(port: Int = 0): String {
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return "http://127.0.0.1:${server.port}"
    }

    fun shutdown() = server.shutdown()

    /** needs: a query parameter the request must carry for this route (another route may serve the same path without it). */
    fun route(method: String, path: String, handler: (Call) -> Reply, open: Boolean = false, needs: String? = null) {
        val pattern = Regex(Regex.escape(path).replace("{id}", "\\E([^/]+?)\\Q").replace("\\Q\\E", ""))
        routes.add(Route(method, pattern, needs) { call ->
            if (!open && call.user == null) Reply(401, error("unauthorized")) else handler(call)
        })
    }

    fun list(name: String): JsonArray = data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }

    fun find(name: String, id: Int): JsonObject? =
        list(name).map { it.asJsonObject }.firstOrNull { it.get("id")?.asInt == id }

    fun error(message: String) = JsonObject().apply { addProperty("error", message) }

    fun copyWithout(item: JsonObject, vararg fields: String) =
        item.deepCopy().apply { fields.forEach { remove(it) } }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        if (url.encodedPath() == "/cable") return MockResponse().withWebSocketUpgrade(CableListener(request.getHeader("Authorization")))
        calls.add(request.method + " " + url.encodedPath())
        val query = url.queryParameterNames().associateWith { url.queryParameter(it) ?: "" }
        val text = request.body.readUtf8()
        val body = if (text.isBlank()) JsonNull.INSTANCE else JsonParser().parse(text)
        val user = request.getHeader("Authorization")?.let { tokens[it] }
        for (route in routes) {
            if (route.method != request.method || (route.needs != null && route.needs !in query)) continue
            val match = route.pattern.matchEntire(url.encodedPath()) ?: continue
            val reply = route.handler(Call(match.groupValues.drop(1), query, body, user))
            return MockResponse().setResponseCode(reply.code)
                .setHeader("Content-Type", "application/json").setBody(gson.toJson(reply.json))
        }
        return MockResponse().setResponseCode(404).setBody(gson.toJson(error("not found")))
    }

    private fun login(call: Call): Reply {
        val login = call.field("login")?.asString
        val password = (call.field("password") ?: call.field("admin_password"))?.asString
        val found = list("users").map { it.asJsonObject }
            .firstOrNull { it.get("login").asString == login && it.get("password").asString == password }
            ?: return Reply(401, error("invalid login or password"))
        val token = UUID.randomUUID().toString()
        tokens[token] = found
        val answer = copyWithout(found, "password")
        answer.add("auth_token", JsonArray().apply { add(token) })
        return Reply(200, answer)
    }

    /** Leaves the old locality: the user quits the assembler queue he stood in there. */
    private fun changeLocation(call: Call): Reply {
        val userId = call.field("user_id")?.asString?.toIntOrNull() ?: return Reply(422, error("user_id"))
        val queue = call.field("queue")?.asString
        list("queue").removeAll { it.asJsonObject.let { q -> q.get("user_id").asInt == userId && (queue == null || q.get("queue").asString == queue) } }
        return Reply(200)
    }

    /** Per user: orders finished, their boxes, and the errors found on them, best first. */
    private fun rankingRows(localityId: Int?, roleId: Int?): List<JsonObject> {
        val finished = list("orders").map { it.asJsonObject }.filter {
            it.get("finished")?.asBoolean == true && (localityId == null || it.get("locality_id")?.asInt == localityId)
        }
        val rows = list("users").map { it.asJsonObject }
            .filter { u -> roleId == null || u.getAsJsonArray("roles").any { it.asJsonObject.get("id").asInt == roleId } }
            .map { u ->
                val mine = finished.filter { it.get("user_id")?.asInt == u.get("user_id").asInt }
                val boxes = mine.sumOf { it.get("boxes")?.asInt ?: 0 }
                val hours = mine.sumOf { it.get("minutes")?.asDouble ?: 0.0 } / 60
                JsonObject().apply {
                    addProperty("user_id", u.get("user_id").asInt)
                    addProperty("user_name", u.get("name").asString)
                    addProperty("orders_mounted", mine.size)
                    addProperty("boxes_mounted", boxes)
                    addProperty("boxes_per_hour", if (hours > 0) boxes / hours else 0.0)
                    addProperty("box_per_hour", if (hours > 0) boxes / hours else 0.0)
                    addProperty("errors", mine.map { it.get("errors")?.asInt ?: 0 }.sum())
                }
            }
            .sortedWith(compareByDescending<JsonObject> { it.get("boxes_mounted").asInt }.thenBy { it.get("errors").asInt })
        rows.forEachIndexed { index, row -> row.addProperty("position", index + 1) }
        return rows
    }

    private fun rankingTopFive(call: Call): Reply {
        val rows = rankingRows(call.int("locality_id"), call.int("role_id"))
        val shown = if (call.query["top_five"] == "true") rows.take(5) else rows
        return Reply(200, JsonObject().apply { add("rankings", gson.toJsonTree(shown)) })
    }

    private fun ranking(call: Call): Reply {
        val rows = rankingRows(null, null)
        val size = call.int("size") ?: rows.size
        val mine = rows.filter { it.get("user_id").asInt == call.user!!.get("user_id").asInt }
        return Reply(200, JsonObject().apply {
            add("headers", gson.toJsonTree(listOf("Posição", "Caixas por hora", "Erros")))
            add("records", gson.toJsonTree(listOf(mapOf("rankings" to rows.take(size)))))
            if (call.query["show_my_position"] == "true") add("my_record", gson.toJsonTree(mapOf("rankings" to mine)))
        })
    }

    /**
     * Sends message to the sockets subscribed to channel whose subscription params all match the
     * given ones (e.g. the user_id of UserOrders, the load_id of RefreshLoad).
     */
    fun push(channel: String, message: JsonElement, vararg match: Pair<String, Any>) {
        subscriptions.filter { s ->
            s.params.get("channel")?.asString == channel &&
                match.all { (k, v) -> s.params.get(k)?.asString == v.toString() }
        }.forEach { s ->
            s.socket.send(gson.toJson(JsonObject().apply {
                addProperty("identifier", s.identifier)
                add("message", message)
            }))
        }
    }

    /** The Authorization token each socket subscribed to channel sent when it connected (null: none). */
    fun subscribers(channel: String): List<String?> = synchronized(this) {
        subscriptions.filter { it.params.get("channel")?.asString == channel }.map { it.token }
    }

    /** Whether some socket is subscribed to channel with all the given params (as push matches them). */
    fun subscribed(channel: String, vararg match: Pair<String, Any>) = synchronized(this) {
        subscriptions.any { s ->
            s.params.get("channel")?.asString == channel && match.all { (k, v) -> s.params.get(k)?.asString == v.toString() }
        }
    }

    /**
     * No welcome frame and no pings are sent on connect here, unlike an ActionCable server. Only
     * the confirm_subscription reply to a subscribe is sent.
     */
    private inner class CableListener(val token: String?) : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(this@BackendStub) {
            val command = JsonParser().parse(text).asJsonObject
            val identifier = command.get("identifier").asString
            val params = JsonParser().parse(identifier).asJsonObject
            // One subscription per socket and channel is kept here: subscribing again to the same
            // channel with other params replaces the earlier one. ActionCable instead keys
            // subscriptions by the whole identifier, so the two would both stay.
            subscriptions.removeAll { it.socket == webSocket && it.params.get("channel") == params.get("channel") }
            if (command.get("command").asString == "subscribe") {
                subscriptions.add(Subscription(webSocket, identifier, params, token))
                webSocket.send(gson.toJson(JsonObject().apply {
                    addProperty("identifier", identifier)
                    addProperty("type", "confirm_subscription")
                }))
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(this@BackendStub) { subscriptions.removeAll { it.socket == webSocket } }
            webSocket.close(1000, null)
        }
    }
}

/** Runs the stand-in alone: BackendStub [port] [data file]. */
fun main(args: Array<String>) {
    val stub = BackendStub(File(args.getOrNull(1) ?: "stubs/server/data.json"))
    println("backend stand-in listening at " + stub.start(args.getOrNull(0)?.toInt() ?: 8080))
}
