/*
 * Part of the backend's stand-in (BackendStub): the endpoints of the gate, quarantine, change-vehicle and checker-supervisor jobs (ui/checker).
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubs.backend.BackendStub.Call
import stubs.backend.BackendStub.Reply

/** Gate steps of a load: status id to its next status (id and title) once the step is done. */
private val gateNext = mapOf(
    25 to Pair(22, "SAÍDA DA PORTARIA"),
    22 to Pair(23, "ENTRADA DA PORTARIA"),
    23 to Pair(24, "CHECK-IN"),
    24 to Pair(26, "FINALIZADA")
)

fun BackendStub.gateRoutes() {
    route("GET", "/api/v1/loads/load_expeditions", this::loadExpeditions)
    route("POST", "/api/v1/loads/{id}/gate_exit", { gatePass(it, 22) })
    route("POST", "/api/v1/loads/{id}/gate_entry", { gatePass(it, 23) })
    route("GET", "/api/v1/loads/{id}/checkin_products", this::checkinProducts)
    route("POST", "/api/v1/loads/{id}/delete_checkin_products", this::deleteCheckinProducts)
    route("GET", "/api/v1/expedition_fixed_products", this::expeditionFixedProducts)
    route("POST", "/api/v1/loads/{id}/checkin", { blindCount(it, 24, "blind_checkin_products") })
    route("POST", "/api/v1/loads/{id}/checkout", { blindCount(it, 25, "blind_checkout_products") })
    route("GET", "/api/v1/vehicles", this::vehicles)
    route("PUT", "/api/v1/loads/{id}", this::updateLoad)
    route("GET", "/orders", this::ordersToValidate, needs = "to_validate")
}

/** Loads of the locality in the expedition steps (9 released, 10 to be released), for a gate role the user holds. */
private fun BackendStub.loadExpeditions(call: Call): Reply {
    val role = call.int("selected_role") ?: return Reply(422, error("selected_role"))
    if (call.user!!.getAsJsonArray("roles").none { it.asJsonObject.get("id").asInt == role }) return Reply(403, error("role"))
    val locality = call.int("locality_id") ?: return Reply(422, error("locality_id"))
    val step = call.int("load_step_id")
    val text = call.query["search"]?.lowercase() ?: ""
    val type = call.query["search_type"] ?: "all"
    val loads = list("loads").map { it.asJsonObject }.filter { load ->
        val loadStep = load.get("load_step_id")?.takeUnless { it.isJsonNull }?.asInt
        load.get("locality_id")?.asInt == locality && loadStep in listOf(9, 10) && (step == null || loadStep == step) &&
            (text.isEmpty() || searchTexts(load, type).any { it.lowercase().contains(text) })
    }
    return Reply(200, JsonObject().apply { add("loads", JsonArray().apply { loads.forEach { add(copyWithout(it, "checkin_products", "sap_checkin_products")) } }) })
}

/** The texts of a load a search type looks at; the order ones come from the load's orders. */
private fun BackendStub.searchTexts(load: JsonObject, type: String): List<String> {
    val orders = list("orders").map { it.asJsonObject }.filter { it.get("load_id")?.takeUnless { j -> j.isJsonNull }?.asInt == load.get("id").asInt }
    fun text(o: JsonObject, name: String) = o.get(name)?.takeUnless { it.isJsonNull }?.asString
    val byType = mapOf(
        "token" to orders.mapNotNull { text(it, "token") },
        "order_code" to orders.mapNotNull { text(it, "code") },
        "vehicle" to listOfNotNull(text(load, "vehicle")),
        "load_code" to listOfNotNull(text(load, "code")),
        "license_plate" to listOfNotNull(text(load, "vehicle_license_plate")),
        "trip_number" to listOfNotNull(text(load, "trip_number"))
    )
    return byType[type] ?: byType.values.flatten()
}

private fun BackendStub.advance(load: JsonObject) {
    val (id, title) = gateNext.getValue(load.get("status_id").asInt)
    load.addProperty("status_id", id)
    load.addProperty("status", title)
    if (id == 26) load.add("load_step_id", null)
}

/** Gate exit (load at status 22) or entry (23): cones, carts and kilometres are required numbers. */
private fun BackendStub.gatePass(call: Call, status: Int): Reply {
    val load = find("loads", call.id()) ?: return Reply(404, error("load not found"))
    if (load.get("status_id").asInt != status) return Reply(422, error("load is not at this gate step"))
    val missing = listOf("cone_quantity", "cart_quantity", "kilometer").filter { call.field(it)?.asString?.toDoubleOrNull() == null }
    if (missing.isNotEmpty()) return Reply(422, error("required: " + missing.joinToString()))
    load.add(if (status == 22) "gate_exit" else "gate_entry", call.body.deepCopy())
    advance(load)
    return Reply(200, copyWithout(load, "checkin_products", "sap_checkin_products"))
}

/** The load's check-in list (from SAP); list_all also gives the items with nothing expected. */
private fun BackendStub.checkinProducts(call: Call): Reply {
    val load = find("loads", call.id()) ?: return Reply(404, error("load not found"))
    val all = call.query["list_all"] == "true"
    val items = (load.getAsJsonArray("checkin_products") ?: JsonArray()).filter { all || it.asJsonObject.get("quantity").asInt > 0 }
    return Reply(200, JsonObject().apply {
        add("checkin_products", JsonArray().apply { items.forEach { add(it) } })
        add("expedition_fixed_products", JsonArray())
        add("products", JsonArray())
    })
}

/** Drops the load's stored check-in list and takes it again from SAP. */
private fun BackendStub.deleteCheckinProducts(call: Call): Reply {
    val load = find("loads", call.id()) ?: return Reply(404, error("load not found"))
    if (load.get("status_id").asInt != 24) return Reply(422, error("load is not at check-in"))
    load.add("checkin_products", (load.getAsJsonArray("sap_checkin_products") ?: JsonArray()).deepCopy())
    return Reply(200)
}

private fun BackendStub.fixedProducts(locality: Int?, step: Int?) = list("expedition_fixed_products").map { it.asJsonObject }
    .filter { it.get("locality_id").asInt == locality && it.get("load_step_id").asInt == step }

private fun BackendStub.expeditionFixedProducts(call: Call): Reply {
    val items = fixedProducts(call.int("locality_id") ?: return Reply(422, error("locality_id")), call.int("load_step_id"))
    return Reply(200, JsonObject().apply {
        add("expedition_fixed_products", JsonArray().apply { items.forEach { add(copyWithout(it, "locality_id", "load_step_id")) } })
        add("checkin_products", JsonArray())
        add("products", JsonArray())
    })
}

/**
 * Blind count at check-in (load at status 24) or check-out (25): every item needs product_id and
 * quantity; the counts are stored with the load, checked against the expected list, and the load
 * goes on to its next gate step.
 */
private fun BackendStub.blindCount(call: Call, status: Int, key: String): Reply {
    val load = find("loads", call.id()) ?: return Reply(404, error("load not found"))
    if (load.get("status_id").asInt != status) return Reply(422, error("load is not at this gate step"))
    val items = call.field(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: return Reply(422, error(key))
    if (items.any { i -> listOf("product_id", "quantity").any { i.asJsonObject.get(it)?.isJsonNull != false } })
        return Reply(422, error("product_id and quantity are required"))
    val expected = if (status == 24) (load.getAsJsonArray("checkin_products") ?: JsonArray()).map { it.asJsonObject }
        else fixedProducts(load.get("locality_id").asInt, 12)
    val checked = JsonArray()
    items.forEach { i ->
        val item = i.asJsonObject
        val wanted = expected.firstOrNull { it.get("id").asInt == item.get("product_id").asInt }
        checked.add(JsonObject().apply {
            addProperty("product_id", item.get("product_id").asInt)
            addProperty("quantity", item.get("quantity").asInt)
            addProperty("box", item.get("box")?.takeUnless { it.isJsonNull }?.asBoolean ?: true)
            addProperty("correctly_checked", wanted != null && wanted.get("quantity").asInt == item.get("quantity").asInt)
        })
    }
    load.add(key, checked)
    advance(load)
    return Reply(201, JsonObject().apply {
        add("blind_conference_products", checked)
        addProperty("blind_conference_errors_count", checked.count { !it.asJsonObject.get("correctly_checked").asBoolean })
        addProperty("remaining_attempts", 0)
        addProperty("not_found_products", checked.any { c -> expected.none { it.get("id").asInt == c.asJsonObject.get("product_id").asInt } })
    })
}

/** Vehicles whose name, plate or type hold the search text, paged. */
private fun BackendStub.vehicles(call: Call): Reply {
    val text = (call.query["search_params"] ?: "").lowercase()
    val page = call.int("page") ?: 1
    val quantity = call.int("quantity") ?: 20
    val found = list("vehicles").map { it.asJsonObject }.filter { v ->
        listOf("name", "license_plate", "type").any { v.get(it)?.takeUnless { j -> j.isJsonNull }?.asString?.lowercase()?.contains(text) == true }
    }
    return Reply(200, JsonObject().apply {
        add("vehicles", JsonArray().apply { found.drop((page - 1) * quantity).take(quantity).forEach { add(copyWithout(it, "locality_id")) } })
    })
}

/** Changes a load: vehicle_id (the vehicle must exist) and user_id (the responsible checker). */
private fun BackendStub.updateLoad(call: Call): Reply {
    val load = find("loads", call.id()) ?: return Reply(404, error("load not found"))
    val body = call.body as? JsonObject ?: return Reply(422, error("body"))
    if (body.keySet().any { it !in listOf("vehicle_id", "user_id") }) return Reply(422, error("unknown field"))
    call.field("vehicle_id")?.let { id ->
        val vehicle = find("vehicles", id.asInt) ?: return Reply(422, error("vehicle not found"))
        load.addProperty("vehicle_id", vehicle.get("id").asInt)
        load.add("vehicle", vehicle.get("name"))
        load.add("vehicle_name", vehicle.get("name"))
        load.add("vehicle_license_plate", vehicle.get("license_plate"))
        list("orders").map { it.asJsonObject }.filter { it.get("load_id")?.takeUnless { j -> j.isJsonNull }?.asInt == load.get("id").asInt }
            .forEach { it.add("vehicle", vehicle.get("name")) }
    }
    call.field("user_id")?.let { load.addProperty("user_id", it.asInt) }
    return Reply(200, copyWithout(load, "checkin_products", "sap_checkin_products"))
}

/** Corrected orders waiting for a checker to validate them, in the caller's localities. */
private fun BackendStub.ordersToValidate(call: Call): Reply {
    val localities = call.user!!.getAsJsonArray("localities").map { it.asJsonObject.get("id").asInt }
    val orders = list("orders").map { it.asJsonObject }
        .filter { it.get("to_validate")?.asBoolean == true && it.get("checked")?.asBoolean != true && it.get("locality_id")?.asInt in localities }
    return Reply(200, JsonArray().apply { orders.forEach { add(copyWithout(it, "products", "histories")) } })
}

/**
 * The checkers' changes of PUT /orders/{id}.json (called from there): start_reconfirmation takes a
 * corrected order for this checker unless another one holds it; validate is the supervisor's
 * approval of a returned order. Null when the call holds neither.
 */
fun BackendStub.gateUpdateOrder(call: Call, order: JsonObject): Reply? {
    val user = call.user!!.get("user_id").asInt
    if (call.field("start_reconfirmation")?.asBoolean == true) {
        val holder = order.get("in_use_by")?.takeUnless { it.isJsonNull }?.asInt
        if (holder != null && holder != user) return Reply(422, error("Lista em uso por outro conferente"))
        if (order.get("to_validate")?.asBoolean != true) return Reply(422, error("order is not waiting for validation"))
        order.addProperty("in_use_by", user)
        order.addProperty("reconfirmed", true)
        return Reply(200, copyWithout(order, "products", "histories"))
    }
    if (call.field("validate")?.asBoolean == true) {
        if (order.get("returned")?.asBoolean != true) return Reply(422, error("order was not returned"))
        listOf("validate", "check_ok", "success").forEach { order.addProperty(it, call.field(it)?.asBoolean == true) }
        return Reply(200, copyWithout(order, "products", "histories"))
    }
    return null
}
