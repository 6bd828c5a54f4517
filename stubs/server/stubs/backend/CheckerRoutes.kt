/*
 * Part of the backend's stand-in (BackendStub): the endpoints of the checker's jobs (ui/checker: home, order, product checks, complete pallets, divergences).
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import stubs.backend.BackendStub.Call
import stubs.backend.BackendStub.Reply
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val FINISHED = "FINALIZADO"
private val ERROR_NAMES = mapOf(1 to "SOBRA", 2 to "FALTA", 3 to "INVERSÃO", 4 to "AVARIA", 5 to "NÃO LISTADO")

fun BackendStub.checkerRoutes() {
    route("GET", "/api/v1/users/{id}/loads", this::userLoads)
    route("PUT", "/loads/{id}", this::updateLoad)
    route("GET", "/api/v1/loads/{id}/full_pallet_orders", this::fullPalletOrders)
    route("GET", "/api/v1/loads/{id}/divergence_load_products", this::divergentProducts)
    route("POST", "/api/v1/loads/{id}/resolve_divergencies", this::resolveDivergences)
    route("POST", "/api/v1/loads/{id}/released", this::releaseLoad)
    route("GET", "/algorithm_errors", this::algorithmErrors)
    route("GET", "/api/v1/orders/{id}/order_histories", this::orderHistories)
    route("POST", "/api/v1/orders/{id}/approve", this::approveOrder)
    route("POST", "/api/v1/orders/{id}/refuse", this::refuseOrder)
    route("POST", "/api/v1/orders/{id}/attempt", this::orderAttempt)
    route("POST", "/api/v1/orders/{id}/block", this::blockOrder)
    route("POST", "/api/v1/orders/{id}/save_checking_progress", this::saveCheckingProgress)
    route("POST", "/api/v1/orders/{id}/save_blind_checking_progress", this::saveBlindCheckingProgress)
    route("POST", "/api/v1/orders/{id}/blind_conference_check", this::blindConferenceCheck)
}

private fun JsonObject.num(name: String): Int? = get(name)?.takeUnless { it.isJsonNull }?.asInt
private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
private fun JsonObject.bool(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asBoolean == true
private fun JsonObject.array(name: String): JsonArray =
    getAsJsonArray(name) ?: JsonArray().also { add(name, it) }
private fun JsonArray.objects() = map { it.asJsonObject }

fun BackendStub.loadOrders(loadId: Int) = list("orders").objects().filter { it.num("load_id") == loadId }

private fun percent(part: Int, total: Int) = String.format(Locale.US, "%.1f%%", if (total == 0) 0.0 else 100.0 * part / total)

/** A load as the app reads it: its percentages from its orders, and its orders and full pallets if asked. */
fun BackendStub.loadJson(load: JsonObject, withOrders: Boolean = false): JsonObject {
    val answer = copyWithout(load, "locality_id", "user_id", "divergences")
    val orders = loadOrders(load.get("id").asInt)
    answer.addProperty("quantity_orders", orders.size)
    answer.addProperty("quantity_boxes", orders.sumOf { it.num("boxes_quantity") ?: 0 })
    answer.addProperty("assembled_percentage", percent(orders.count { it.bool("mounted") }, orders.size))
    answer.addProperty("checked_percentage", percent(orders.count { it.bool("checked") }, orders.size))
    answer.addProperty("loaded_percentage", percent(orders.count { it.bool("loaded") }, orders.size))
    if (withOrders) answer.add("orders", JsonArray().apply { orders.forEach { add(orderJson(it)) } })
    return checkerLoadFields(answer, load)
}

/**
 * What the checker reads of a load besides its fields: the name of its responsible checker and, if it
 * has complete-pallet orders, their step, count and share mounted (full_pallet_orders).
 */
fun BackendStub.checkerLoadFields(answer: JsonObject, load: JsonObject): JsonObject {
    val userId = load.get("user_id")?.takeUnless { it.isJsonNull }?.asInt
    answer.addProperty("user", userId?.let { findUser(it)?.str("name") })
    val full = loadOrders(load.get("id").asInt).filter { it.str("pallet_type")?.uppercase() == "COMPLETO" }
    if (full.isNotEmpty()) {
        answer.add("full_pallet_orders", JsonObject().apply {
            addProperty("order_step", full.firstOrNull { it.str("order_step") != FINISHED }?.str("order_step") ?: FINISHED)
            addProperty("quantity", full.size)
            addProperty("pallets_percentage_complete", percent(full.count { it.bool("mounted") }, full.size))
        })
    }
    return answer
}

fun BackendStub.orderJson(order: JsonObject) =
    copyWithout(order, "locality_id", "user_id", "role_id", "products", "histories", "finished", "boxes", "minutes",
        "errors", "algorithm_errors", "in_use_by", "order_errors", "blind_conference_errors", "checking_progress")

private fun BackendStub.findUser(id: Int) = list("users").objects().firstOrNull { it.get("user_id").asInt == id }

/** Loads a checker may work on: his locality's, not released, with no other responsible checker. */
private fun BackendStub.loadsOf(userId: Int, localityId: Int?): List<JsonObject> {
    val user = findUser(userId) ?: return emptyList()
    val localities = user.array("localities").objects().map { it.get("id").asInt }
    return list("loads").objects().filter { load ->
        val locality = load.num("locality_id")
        (if (localityId != null) locality == localityId else locality in localities) &&
            !load.bool("released") && load.get("user_id")?.takeUnless { it.isJsonNull }?.asInt.let { it == null || it == userId }
    }
}

private fun BackendStub.userLoads(call: Call): Reply {
    var loads = if (isStackerCall(call)) stackerLoads(call.int("locality_id")) else loadsOf(call.id(), call.int("locality_id"))
    val text = call.query["search"]?.lowercase()
    if (!text.isNullOrEmpty()) {
        val type = call.query["search_type"] ?: "all"
        fun has(value: String?) = value?.lowercase()?.contains(text) == true
        loads = loads.filter { load ->
            val orders = loadOrders(load.get("id").asInt)
            val byType = mapOf(
                "token" to { orders.any { has(it.str("token")) } },
                "vehicle" to { has(load.str("vehicle")) || has(load.str("vehicle_name")) },
                "load_code" to { has(load.str("code")) || has(load.str("load_code")) },
                "order_code" to { orders.any { has(it.str("code")) } },
                "license_plate" to { has(load.str("vehicle_license_plate")) },
                "trip_number" to { has(load.str("trip_number")) })
            if (type == "all") byType.values.any { it() } else byType[type]?.invoke() == true
        }
        if (loads.isEmpty()) return Reply(422, error("Nenhuma carga encontrada"))
    }
    val page = call.int("page") ?: 1
    val quantity = call.int("quantity") ?: loads.size.coerceAtLeast(1)
    val shown = loads.drop((page - 1) * quantity).take(quantity)
    return Reply(200, JsonObject().apply { add("loads", JsonArray().apply { shown.forEach { add(loadJson(it)) } }) })
}

/** Something changed on the load: the screens showing it reload. */
fun BackendStub.refreshLoad(loadId: Int?) {
    if (loadId != null) push("RefreshLoad", JsonObject().apply { addProperty("status", "updated"); addProperty("load_id", loadId) }, "load_id" to loadId)
}

/** {vehicle}: the load's vehicle number, unless another load has it; {associate}: the caller becomes its checker. */
private fun BackendStub.updateLoad(call: Call): Reply {
    val load = find("loads", call.id()) ?: return Reply(404, error("load not found"))
    call.field("vehicle")?.asString?.let { vehicle ->
        if (vehicle.isBlank() || list("loads").objects().any { it !== load && it.str("vehicle") == vehicle && !it.bool("released") })
            return Reply(422, error("Veículo já está em uso"))
        load.addProperty("vehicle", vehicle)
    }
    if (call.field("associate")?.asBoolean == true) {
        load.addProperty("user_id", call.user!!.get("user_id").asInt)
        load.addProperty("user", call.user.get("name").asString)
    }
    refreshLoad(load.get("id").asInt)
    return Reply(200, loadJson(load))
}

private fun BackendStub.fullPalletOrders(call: Call): Reply {
    val load = find("loads", call.id()) ?: return Reply(404, error("load not found"))
    val answer = loadJson(load)
    answer.add("orders", JsonArray().apply {
        loadOrders(call.id()).filter { it.str("pallet_type")?.uppercase() == "COMPLETO" }.forEach { order ->
            add(orderJson(order).apply { add("ordenated_order_products", order.array("products")) })
        }
    })
    return Reply(200, JsonObject().apply { add("load", answer) })
}

private fun BackendStub.divergentProducts(call: Call): Reply {
    val load = find("loads", call.id()) ?: return Reply(404, error("load not found"))
    val open = load.array("divergences").objects().filter { !it.bool("solved") }
    return Reply(200, JsonObject().apply { add("divergence_load_products", JsonArray().apply { open.forEach { add(it) } }) })
}

private fun BackendStub.resolveDivergences(call: Call): Reply {
    val load = find("loads", call.id()) ?: return Reply(404, error("load not found"))
    load.array("divergences").objects().forEach { it.addProperty("solved", true) }
    return Reply(200)
}

/** Releases a load whose orders are all checked and whose divergences are resolved; it goes on to check-out (25). */
private fun BackendStub.releaseLoad(call: Call): Reply {
    val load = find("loads", call.id()) ?: return Reply(404, error("load not found"))
    val orders = loadOrders(call.id())
    when {
        load.bool("released") -> return Reply(422, error("Carga já liberada"))
        orders.any { !it.bool("checked") } -> return Reply(422, error("Existem listas não conferidas nesta carga"))
        load.array("divergences").objects().any { !it.bool("solved") } -> return Reply(422, error("Existem divergências não resolvidas"))
        load.str("vehicle").isNullOrEmpty() && load.str("vehicle_name").isNullOrEmpty() -> return Reply(422, error("Carga sem veículo"))
    }
    load.addProperty("released", true)
    load.addProperty("status_id", 25)
    load.addProperty("status", "CHECK-OUT")
    refreshLoad(call.id())
    return Reply(200, JsonObject().apply { addProperty("nextStatus", 25); addProperty("message", "Caminhão liberado") })
}

private fun BackendStub.algorithmErrors(call: Call): Reply {
    val orderId = call.int("order_id") ?: return Reply(422, error("order_id"))
    val order = find("orders", orderId) ?: return Reply(200, JsonArray())
    return Reply(200, JsonArray().apply {
        order.array("algorithm_errors").forEach { add(JsonObject().apply { addProperty("order_id", orderId); add("description", it) }) }
    })
}

private fun BackendStub.orderHistories(call: Call): Reply {
    val order = find("orders", call.id()) ?: return Reply(404, error("order not found"))
    return Reply(200, JsonObject().apply { add("order_histories", order.array("histories")) })
}

/** Adds a history to the order, in the caller's name. */
fun BackendStub.addHistory(order: JsonObject, call: Call, type: Int, name: String) {
    val histories = order.array("histories")
    histories.add(JsonObject().apply {
        addProperty("id", order.get("id").asInt * 100 + histories.size() + 1)
        addProperty("order_id", order.get("id").asInt)
        addProperty("history_type_id", type)
        addProperty("history_name", name)
        addProperty("user_id", call.user!!.get("user_id").asInt)
        addProperty("user_name", call.user.get("name").asString)
        addProperty("step_id", order.num("step_id") ?: 0)
        addProperty("step_name", order.str("order_step") ?: "")
        addProperty("date", SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(Date()))
    })
}

private fun BackendStub.historyType(call: Call) =
    (call.field("order_history") as? JsonObject)?.num("history_type_id")

/** An order in check: 422 once it has been finalized or another checker holds it. */
private fun BackendStub.orderInCheck(call: Call): Pair<JsonObject?, Reply?> {
    val order = find("orders", call.id()) ?: return null to Reply(404, error("order not found"))
    val holder = order.get("in_use_by")?.takeUnless { it.isJsonNull }?.asInt
    return when {
        order.str("order_step") == FINISHED -> null to Reply(422, error("Esta lista já foi finalizada"))
        holder != null && holder != call.user!!.get("user_id").asInt -> null to Reply(422, error("Lista em uso por outro conferente"))
        else -> order to null
    }
}

/** POST /api/v1/order/start with history 13 (served by the assembler's route): the caller holds the order while he checks it. */
fun BackendStub.checkerStart(call: Call, orderId: Int): Reply {
    val order = find("orders", orderId) ?: return Reply(404, error("order not found"))
    val holder = order.num("in_use_by")
    if (order.str("order_step") == FINISHED || (holder != null && holder != call.user!!.num("user_id")))
        return Reply(422, error("Esta lista já está em uso"))
    order.addProperty("in_use_by", call.user!!.num("user_id"))
    addHistory(order, call, 13, "Conferência iniciada")
    refreshLoad(order.num("load_id"))
    return Reply(201)
}

private fun BackendStub.finishCheck(order: JsonObject, call: Call, approved: Boolean) {
    order.addProperty("checked", approved)
    order.addProperty("refused", !approved)
    order.addProperty("order_step", if (approved) FINISHED else "CORREÇÃO")
    order.add("in_use_by", null)
    addHistory(order, call, if (approved) 14 else 15, if (approved) "Conferência aprovada" else "Conferência recusada")
    refreshLoad(order.num("load_id"))
    tellAssembler(order, if (approved) "order_updated" else "refused_order")
}

private fun BackendStub.approveOrder(call: Call): Reply {
    if (historyType(call) != 14) return Reply(422, error("history_type_id"))
    val (order, failure) = orderInCheck(call)
    if (order == null) return failure!!
    finishCheck(order, call, true)
    return Reply(200)
}

/** The errors are stored on the order's products (as the correction reads them) and on the order. */
private fun BackendStub.refuseOrder(call: Call): Reply {
    val history = call.field("order_history") as? JsonObject
    val errors = history?.getAsJsonArray("order_errors")
    if (history?.num("history_type_id") != 15 || errors == null || errors.size() == 0) return Reply(422, error("order_errors"))
    val (order, failure) = orderInCheck(call)
    if (order == null) return failure!!
    val products = order.array("products").objects()
    errors.objects().forEach { e ->
        val id = e.get("sorted_order_product_id")?.takeUnless { it.isJsonNull }?.asInt
        val orderProductId = e.num("order_product_id")
        products.firstOrNull { id != null && it.num("id") == id || orderProductId != null && it.num("order_product_id") == orderProductId }?.let { product ->
            product.addProperty("check", false)
            product.array("errors").add(JsonObject().apply {
                addProperty("error", ERROR_NAMES[e.num("error_type_id")] ?: "")
                add("quantity", e.get("quantity"))
                addProperty("informer", call.user!!.get("name").asString)
            })
        }
    }
    order.array("order_errors").addAll(errors)
    finishCheck(order, call, false)
    return Reply(200)
}

private fun BackendStub.orderAttempt(call: Call): Reply {
    val (order, failure) = orderInCheck(call)
    if (order == null) return failure!!
    order.addProperty("attempt", (order.num("attempt") ?: 0) + 1)
    return Reply(200)
}

/** Blocks the order until a supervisor looks at the errors of its blind check. */
private fun BackendStub.blockOrder(call: Call): Reply {
    val errors = call.field("blind_conference_errors") as? JsonArray
    if (errors == null || errors.size() == 0) return Reply(422, error("blind_conference_errors"))
    val (order, failure) = orderInCheck(call)
    if (order == null) return failure!!
    order.addProperty("blocked", true)
    order.array("blind_conference_errors").addAll(errors)
    order.add("in_use_by", null)
    refreshLoad(order.num("load_id"))
    push("BlindConference", JsonObject().apply { addProperty("status", "blocked") }, "company" to call.user!!.get("company").asString)
    return Reply(200)
}

/** Keeps the checks and pending refusals on the order's products, so the list comes back as it was left. */
private fun BackendStub.saveCheckingProgress(call: Call): Reply {
    val (order, failure) = orderInCheck(call)
    if (order == null) return failure!!
    val checked = (call.field("sorted_order_product_ids") as? JsonArray)?.map { it.asInt } ?: emptyList()
    val errors = (call.field("order_errors") as? JsonArray)?.objects() ?: emptyList()
    order.array("products").objects().forEach { product ->
        val id = product.get("id").asInt
        val mine = errors.filter { it.get("sorted_order_product_id")?.takeUnless { e -> e.isJsonNull }?.asInt == id }
        when {
            id in checked -> { product.addProperty("check", true); product.remove("errors") }
            mine.isNotEmpty() -> {
                product.addProperty("check", false)
                product.add("errors", JsonArray().apply {
                    mine.forEach { e -> add(JsonObject().apply { addProperty("error", ERROR_NAMES[e.num("error_type_id")] ?: ""); add("quantity", e.get("quantity")) }) }
                })
            }
            else -> { product.remove("check"); product.remove("errors") }
        }
    }
    return Reply(200)
}

private fun BackendStub.saveBlindCheckingProgress(call: Call): Reply {
    val (order, failure) = orderInCheck(call)
    if (order == null) return failure!!
    val typed = (call.field("order_products") as? JsonArray)?.objects() ?: emptyList()
    order.array("products").objects().forEach { product ->
        val entry = typed.firstOrNull { it.get("id")?.takeUnless { e -> e.isJsonNull }?.asInt == product.get("id").asInt }
        if (entry != null) product.add("checked_quantity", entry.get("quantity")) else product.remove("checked_quantity")
    }
    return Reply(200)
}

/** The caller's setup for the order's locality: how many blind attempts it allows. */
private fun BackendStub.attemptsAllowed(call: Call, order: JsonObject): Int =
    call.user!!.array("setups").objects().firstOrNull { it.num("locality_id") == order.num("locality_id") }
        ?.get("quantity_attempts")?.takeUnless { it.isJsonNull }?.asInt ?: 3

/**
 * Blind check by product and quantity: right when the products counted are the order's, each with
 * its quantity. Each wrong count spends an attempt; with none left the order is blocked.
 */
private fun BackendStub.blindConferenceCheck(call: Call): Reply {
    val counted = (call.field("blind_conference_products") as? JsonArray)?.objects() ?: return Reply(422, error("blind_conference_products"))
    val (order, failure) = orderInCheck(call)
    if (order == null) return failure!!
    if (order.bool("blocked")) return Reply(422, error("Lista bloqueada"))
    val products = order.array("products").objects()
    fun key(o: JsonObject) = o.num("product_id") to (o.get("box")?.takeUnless { it.isJsonNull }?.asBoolean ?: true)
    val expected = products.associate { key(it) to (it.num("quantity") ?: 0) }
    val answer = counted.map { c ->
        JsonObject().apply {
            add("product_id", c.get("product_id"))
            add("quantity", c.get("quantity"))
            addProperty("box", key(c).second)
            addProperty("correctly_checked", expected[key(c)] == c.num("quantity"))
        }
    }
    val missing = expected.keys.count { k -> counted.none { key(it) == k } }
    val wrong = answer.count { !it.get("correctly_checked").asBoolean } + missing
    if (wrong == 0) return Reply(200)
    val attempt = (order.num("attempt") ?: 0) + 1
    order.addProperty("attempt", attempt)
    val remaining = (attemptsAllowed(call, order) - attempt).coerceAtLeast(0)
    if (remaining == 0) {
        order.addProperty("blocked", true)
        order.add("in_use_by", null)
        answer.filter { !it.get("correctly_checked").asBoolean }.forEach { order.array("blind_conference_errors").add(it) }
        refreshLoad(order.num("load_id"))
        push("BlindConference", JsonObject().apply { addProperty("status", "blocked") }, "company" to call.user!!.get("company").asString)
    }
    return Reply(422, JsonObject().apply {
        add("blind_conference_products", JsonArray().apply { answer.forEach { add(it) } })
        addProperty("blind_conference_errors_count", wrong)
        addProperty("remaining_attempts", remaining)
        addProperty("not_found_products", answer.any { c -> products.none { key(it).first == c.num("product_id") } })
    })
}
