/*
 * Part of the backend's stand-in (BackendStub): the endpoints of the assembler's jobs (ui/assembler).
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubs.backend.BackendStub.Reply

fun BackendStub.assemblerRoutes() {
    route("GET", "/api/v1/users/{id}/orders", this::userOrders)
    route("GET", "/api/v1/users/{id}/orders_refused", this::userOrdersRefused)
    route("POST", "/api/v1/order/request", this::enterQueue)
    route("GET", "/api/v1/order/request_queue", this::requestQueue)
    route("POST", "/api/v1/order/remove_from_queue", this::removeFromQueue)
    route("POST", "/api/v1/order/{id}/token", this::insertToken)
    route("GET", "/api/v1/orders/{id}/order_products", { call -> orderProducts(call, "order_products") })
    route("GET", "/api/v1/orders/{id}/sorted_order_products", { call -> orderProducts(call, "sorted_order_products") })
    route("POST", "/api/v1/order/start", { call -> orderHistory(call, start = true) })
    route("POST", "/api/v1/order/end", { call -> orderHistory(call, start = false) })
    route("POST", "/api/v1/orders/{id}/save_assembling_progress", this::saveAssemblingProgress)
    route("GET", "/orders/{id}.json", this::orderById)
    route("PUT", "/orders/{id}.json", this::updateOrder)
    route("GET", "/quantity_orders_mounted", this::quantityOrdersMounted)
}

/** Stand-in fields of an order record that the app never reads. */
private val orderOnlyHere = arrayOf("locality_id", "user_id", "role_id", "products", "histories", "finished",
    "boxes", "minutes", "errors", "not_listed_products", "load_code")

/** An order as the app reads it, its products (ordenated_order_products) included. */
private fun BackendStub.orderOut(order: JsonObject) =
    copyWithout(order, *orderOnlyHere).apply { add("ordenated_order_products", order.getAsJsonArray("products")) }

private fun BackendStub.orders() = list("orders").map { it.asJsonObject }

private fun JsonObject.int(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asInt

private fun JsonObject.flag(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asBoolean == true

/** The open orders the user works on, for the role and locality he chose (and, if asked, with that token). */
private fun BackendStub.userOrders(call: BackendStub.Call): Reply {
    val role = call.int("selected_role")
    val locality = call.int("locality_id")
    val token = call.query["token"]
    val mine = orders().filter {
        // the LP operator (4) and the transporter (6) see every open order of their role (RolesRoutes)
        (it.int("user_id") == call.id() || role == 4 || role == 6) && !it.flag("finished") && !it.flag("transported") &&
            (locality == null || it.int("locality_id") == locality) &&
            (role == null || it.int("role_id") == null || it.int("role_id") == role) &&
            (token == null || it.get("token")?.takeUnless { t -> t.isJsonNull }?.asString == token)
    }
    return ordersReply(mine)
}

private fun BackendStub.userOrdersRefused(call: BackendStub.Call): Reply =
    ordersReply(orders().filter { it.int("user_id") == call.id() && !it.flag("finished") && it.flag("refused") })

private fun BackendStub.ordersReply(orders: List<JsonObject>) = Reply(200, JsonObject().apply {
    add("orders", JsonArray().apply { orders.forEach { add(orderOut(it)) } })
    add("order", JsonArray())
    addProperty("total_pages", 1)
})

private fun queueName(locality: Int, role: Int) = "request_queue_${locality}_$role"

/** The queue as the app reads it: its name and each waiting user with his position. */
private fun BackendStub.queueReply(name: String): JsonObject {
    val items = JsonArray()
    list("queue").map { it.asJsonObject }.filter { it.get("queue").asString == name }.forEachIndexed { index, q ->
        items.add(JsonObject().apply {
            addProperty("id", q.get("user_id").asInt.toString())
            addProperty("name", q.get("name").asString)
            addProperty("position", (index + 1).toString())
        })
    }
    return JsonObject().apply {
        addProperty("request_queue_name", name)
        add("request_queue", items)
    }
}

private fun BackendStub.enterQueue(call: BackendStub.Call): Reply {
    val role = call.field("selected_role")?.asInt ?: return Reply(422, error("selected_role"))
    val locality = call.field("locality_id")?.asInt ?: return Reply(422, error("locality_id"))
    val userId = call.user!!.get("user_id").asInt
    val name = queueName(locality, role)
    if (list("queue").any { it.asJsonObject.let { q -> q.get("user_id").asInt == userId && q.get("queue").asString == name } })
        return Reply(422, error("O usuário já está na fila"))
    if (orders().any { it.int("user_id") == userId && !it.flag("finished") && it.int("locality_id") == locality })
        return Reply(422, error("O usuário já possui uma lista para montar"))
    list("queue").add(JsonObject().apply {
        addProperty("queue", name)
        addProperty("user_id", userId)
        addProperty("name", call.user!!.get("name").asString)
        addProperty("locality_id", locality)
        addProperty("role_id", role)
    })
    pushQueueUpdated(name, userId)
    return Reply(200, queueReply(name))
}

private fun BackendStub.requestQueue(call: BackendStub.Call): Reply {
    val locality = call.int("locality_id") ?: return Reply(422, error("locality_id"))
    val role = call.int("selected_role") ?: return Reply(422, error("selected_role"))
    return Reply(200, queueReply(queueName(locality, role)))
}

private fun BackendStub.removeFromQueue(call: BackendStub.Call): Reply {
    val name = call.field("queue")?.asString ?: return Reply(422, error("queue"))
    val userId = call.field("item")?.asString?.toIntOrNull() ?: return Reply(422, error("item"))
    val removed = list("queue").removeAll { it.asJsonObject.let { q -> q.get("user_id").asInt == userId && q.get("queue").asString == name } }
    if (!removed) return Reply(422, error("O usuário não está na fila"))
    pushQueueUpdated(name, userId)
    return Reply(200)
}

/** The others still waiting in that queue see their new positions. */
private fun BackendStub.pushQueueUpdated(name: String, except: Int) {
    list("queue").map { it.asJsonObject }.filter { it.get("queue").asString == name && it.get("user_id").asInt != except }
        .forEach { push("UserOrders", event("queue_updated"), "user_id" to it.get("user_id").asInt) }
}

private fun event(type: String, vararg fields: Pair<String, Any>) = JsonObject().apply {
    addProperty("type", type)
    fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
}

/**
 * What the server does when orders are free: hands each free order of a queue's locality and role to
 * the user first in that queue, takes him out of it, and tells him (new_order).
 */
fun BackendStub.assignQueuedOrders() {
    val queue = list("queue")
    for (free in orders().filter { it.int("user_id") == null && !it.flag("finished") }) {
        val first = queue.map { it.asJsonObject }.firstOrNull {
            it.int("locality_id") == free.int("locality_id") && it.int("role_id") == free.int("role_id")
        } ?: continue
        val userId = first.get("user_id").asInt
        free.addProperty("user_id", userId)
        queue.remove(first)
        push("UserOrders", event("new_order", "order_id" to free.get("id").asInt), "user_id" to userId)
        pushQueueUpdated(first.get("queue").asString, userId)
    }
}

/** Someone at the office hands the order to another user: the one who had it is told (user_updated). */
fun BackendStub.officeReassignsOrder(orderId: Int, userId: Int) {
    val order = find("orders", orderId)!!
    val before = order.int("user_id")
    order.addProperty("user_id", userId)
    if (before != null) push("UserOrders", event("user_updated", "order_id" to orderId), "user_id" to before)
    push("UserOrders", event("order_updated", "order_id" to orderId), "user_id" to userId)
}

/** The office gives the order another pallet token (token_updated). */
fun BackendStub.officeChangesToken(orderId: Int, token: String) {
    val order = find("orders", orderId)!!
    order.addProperty("token", token)
    order.int("user_id")?.let { push("UserOrders", event("token_updated", "order_id" to orderId), "user_id" to it) }
}

/** The office resets the assembling sequence of the order's load (sequence_reseted). */
fun BackendStub.officeResetsSequence(orderId: Int) {
    val order = find("orders", orderId)!!
    order.getAsJsonArray("products").forEach { it.asJsonObject.add("check", null) }
    order.int("user_id")?.let { push("UserOrders", event("sequence_reseted", "order_id" to orderId), "user_id" to it) }
}

/**
 * Tells the order's assembler of a change to it on UserOrders: refused_order (with the pallet type his
 * home routes by) when the checker refuses it, order_updated when its state changes otherwise.
 */
fun BackendStub.tellAssembler(order: JsonObject, type: String) {
    order.int("user_id")?.let {
        push("UserOrders", event(type, "order_id" to order.get("id").asInt,
            "pallet_type" to (order.get("pallet_type")?.takeUnless { p -> p.isJsonNull }?.asString ?: "")), "user_id" to it)
    }
}

/** The caller's own order, or null. */
private fun BackendStub.ownOrder(call: BackendStub.Call, id: Int): JsonObject? =
    find("orders", id)?.takeIf { it.int("user_id") == call.user!!.get("user_id").asInt }

private fun BackendStub.insertToken(call: BackendStub.Call): Reply {
    val order = ownOrder(call, call.id()) ?: return Reply(404, error("Pedido não encontrado"))
    val token = call.field("token")?.asString?.trim()
    if (token.isNullOrEmpty()) return Reply(422, error("Token inválido"))
    if (orders().any { it !== order && !it.flag("finished") && it.get("token")?.takeUnless { t -> t.isJsonNull }?.asString == token })
        return Reply(422, error("Token em uso"))
    order.addProperty("token", token)
    return Reply(201, orderOut(order))
}

/** The order's products with the header fields the screens read from them, and the products found but not listed. */
private fun BackendStub.orderProducts(call: BackendStub.Call, key: String): Reply {
    val order = find("orders", call.id()) ?: return Reply(404, error("Pedido não encontrado"))
    val products = JsonArray()
    (order.getAsJsonArray("products") ?: JsonArray()).forEach {
        products.add(it.asJsonObject.deepCopy().apply {
            add("order_token", order.get("token"))
            addProperty("order_code", order.get("code").asString)
            add("load_vehicle", order.get("vehicle"))
            add("load_dock", order.get("dock"))
            add("load_code", order.get("load_code"))
        })
    }
    return Reply(200, JsonObject().apply {
        add(key, products)
        add("not_listed_products", order.getAsJsonArray("not_listed_products") ?: JsonArray())
    })
}

/** Start (11, or 16 for a refused order) and end (12, or 17) of the assembling, kept in the order's history. */
private fun BackendStub.orderHistory(call: BackendStub.Call, start: Boolean): Reply {
    val history = call.field("order_history")?.asJsonObject ?: return Reply(422, error("order_history"))
    val id = history.int("order_id") ?: return Reply(422, error("order_id"))
    val type = history.int("history_type_id")
    if (!start && (type == 25 || type == 18)) return rolesOrderEnd(call, id, type)
    if (start && type == 13) return checkerStart(call, id)
    val order = ownOrder(call, id) ?: return Reply(404, error("Pedido não encontrado"))
    val refused = order.flag("refused")
    if (type != (if (start) 11 else 12) + (if (refused) 5 else 0)) return Reply(422, error("history_type_id"))
    if (order.flag("finished")) return Reply(422, JsonObject().apply {
        addProperty("error_code", "E001")
        addProperty("error", "Esta lista já foi finalizada")
    })
    (order.getAsJsonArray("histories") ?: JsonArray().also { order.add("histories", it) }).add(JsonObject().apply {
        addProperty("history_type_id", type)
        addProperty("user_id", call.user!!.get("user_id").asInt)
    })
    if (!start) finish(order)
    return Reply(201, orderOut(order))
}

private fun finish(order: JsonObject) {
    order.addProperty("finished", true)
    order.addProperty("mounted", true)
    order.addProperty("refused", false)
    order.addProperty("boxes", (order.getAsJsonArray("products") ?: JsonArray()).sumOf { it.asJsonObject.int("quantity") ?: 0 })
}

/** Keeps what the assembler checked so far: checked rows come back checked on the next read. */
private fun BackendStub.saveAssemblingProgress(call: BackendStub.Call): Reply {
    val order = ownOrder(call, call.id()) ?: return Reply(404, error("Pedido não encontrado"))
    val ids = call.field("sorted_order_product_ids")?.asJsonArray?.map { it.asInt } ?: return Reply(422, error("sorted_order_product_ids"))
    order.getAsJsonArray("products").map { it.asJsonObject }.forEach { p ->
        if (p.int("id") in ids) p.addProperty("check", true)
    }
    order.add("saved_errors", call.field("order_errors") ?: JsonArray())
    return Reply(200)
}

private fun BackendStub.orderById(call: BackendStub.Call): Reply {
    val order = find("orders", call.id()) ?: return Reply(404, error("Pedido não encontrado"))
    return Reply(200, orderOut(order))
}

/** The web form's update: {"success": true, "mounted": true} ends the assembling. */
private fun BackendStub.updateOrder(call: BackendStub.Call): Reply {
    val order = find("orders", call.id()) ?: return Reply(404, error("Pedido não encontrado"))
    rolesUpdateOrder(call, order)?.let { return it }
    gateUpdateOrder(call, order)?.let { return it }
    if (call.field("mounted")?.asBoolean == true) finish(order)
    call.field("paused")?.let { order.addProperty("paused", it.asBoolean) }
    return Reply(200, orderOut(order))
}

/** Per assembler: finished orders by pallet type, errors, and his position by total. */
private fun BackendStub.quantityOrdersMounted(call: BackendStub.Call): Reply {
    val rows = list("users").map { it.asJsonObject }.map { u ->
        val mine = orders().filter { it.flag("finished") && it.int("user_id") == u.get("user_id").asInt }
        fun kind(word: String) = mine.count { it.get("pallet_type")?.takeUnless { t -> t.isJsonNull }?.asString?.uppercase()?.contains(word) == true }
        JsonObject().apply {
            addProperty("name", u.get("name").asString)
            addProperty("quantity_container", kind("CONTAINER"))
            addProperty("quantity_locker", kind("CAIXA"))
            addProperty("quantity_double_lp", kind("DUPLO"))
            addProperty("quantity_mixed", kind("MISTO"))
            addProperty("quantity_total", mine.size)
            addProperty("quantity_errors", mine.sumOf { it.int("errors") ?: 0 })
        }
    }.sortedByDescending { it.get("quantity_total").asInt }
    rows.forEachIndexed { index, row -> row.addProperty("position", index + 1) }
    return Reply(200, JsonArray().apply { rows.filter { it.get("name").asString == call.query["assembler"] && it.get("quantity_total").asInt > 0 }.forEach { add(it) } })
}
