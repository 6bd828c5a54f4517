/*
 * Part of the backend's stand-in (BackendStub): the endpoints of the stock admin and supervisors' jobs (ui/stockAdm, ui/supervisor, ui/supervisorBlindConference).
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun BackendStub.stockRoutes() {
    route("GET", "/api/v1/packages/all_packages", { BackendStub.Reply(200, JsonObject().apply { add("packages", list("packages")) }) })
    route("GET", "/api/v1/packages", { call -> BackendStub.Reply(200, JsonObject().apply { add("packages", page(call, list("packages"), "name")) }) })
    route("PUT", "/api/v1/packages/{id}", this::updatePackage)
    route("GET", "/api/v1/products", this::products)
    route("PUT", "/api/v1/products/{id}", this::updateProduct)
    route("GET", "/api/v1/fragilities", { BackendStub.Reply(200, JsonObject().apply { add("fragilities", list("fragilities")) }) })
    route("GET", "/api/v1/product_groups", { BackendStub.Reply(200, JsonObject().apply { add("product_groups", list("product_groups")) }) })
    route("GET", "/api/v1/product_families", { BackendStub.Reply(200, JsonObject().apply { add("product_families", list("product_families")) }) })
    route("GET", "/api/v1/product_lines", { BackendStub.Reply(200, JsonObject().apply { add("product_lines", list("product_lines")) }) })
    route("PUT", "/api/v1/orders/{id}/quarantine", this::quarantine)
    route("POST", "/api/v1/orders/{id}/approve_assembling", this::approveAssembling)
    route("GET", "/api/v1/orders/blocked", this::blockedOrders)
    route("GET", "/api/v1/orders/{id}/blind_conference_errors", this::blindConferenceErrors)
    route("POST", "/api/v1/orders/{id}/unblock", this::unblock)
    route("POST", "/api/v1/orders/{id}/blind_conference_refuse", this::blindConferenceRefuse)
}

/** Items whose fields contain the "name" query (any case), ordered, then page (from 1) of quantity; page 0 or no quantity: all. */
private fun page(call: BackendStub.Call, items: JsonArray, vararg fields: String, order: String? = null): JsonArray {
    val text = call.query["name"]?.lowercase()
    var found = items.map { it.asJsonObject }.filter { item ->
        text.isNullOrEmpty() || fields.any { item.get(it)?.takeUnless { v -> v.isJsonNull }?.asString?.lowercase()?.contains(text) == true }
    }
    if (order != null) found = found.sortedBy { it.get(order)?.takeUnless { v -> v.isJsonNull }?.asInt ?: 0 }
    val size = call.int("quantity") ?: 0
    val number = call.int("page") ?: 1
    if (size > 0 && number > 0) found = found.drop((number - 1) * size).take(size)
    return JsonArray().apply { found.forEach { add(it.deepCopy()) } }
}

private fun BackendStub.updatePackage(call: BackendStub.Call): BackendStub.Reply {
    val pack = find("packages", call.id()) ?: return BackendStub.Reply(404, error("package not found"))
    val values = listOf("ballast", "height", "weight", "units_per_box", "full_pallet").associateWith { call.field(it)?.asString }
    if (values.values.any { it?.toFloatOrNull() == null }) return BackendStub.Reply(422, error("invalid values"))
    values.forEach { (k, v) -> if (k == "height" || k == "weight") pack.addProperty(k, v!!.toFloat()) else pack.addProperty(k, v!!.toFloat().toInt()) }
    return BackendStub.Reply(200, pack)
}

/** The catalog, with the names of the product's package and fragility; "name" matches name, EAN or ERP code. */
private fun BackendStub.products(call: BackendStub.Call): BackendStub.Reply {
    val found = page(call, list("products"), "name", "ean", "integration_id", order = call.query["order"])
    found.forEach { item ->
        val p = item.asJsonObject
        p.addProperty("package", p.get("package_id")?.takeUnless { it.isJsonNull }?.let { find("packages", it.asInt)?.get("name")?.asString })
        p.addProperty("fragility", p.get("fragility_id")?.takeUnless { it.isJsonNull }?.let { find("fragilities", it.asInt)?.get("name")?.asString })
    }
    return BackendStub.Reply(200, JsonObject().apply { add("products", found) })
}

private fun BackendStub.updateProduct(call: BackendStub.Call): BackendStub.Reply {
    val product = find("products", call.id()) ?: return BackendStub.Reply(404, error("product not found"))
    val ids = mapOf("package_id" to "packages", "fragility_id" to "fragilities", "product_line_id" to "product_lines",
        "product_family_id" to "product_families", "product_group_id" to "product_groups")
    for ((field, catalog) in ids) {
        val id = call.field(field)?.asString ?: continue
        if (find(catalog, id.toIntOrNull() ?: -1) == null) return BackendStub.Reply(422, error("$field"))
        product.addProperty(field, id.toInt())
    }
    call.field("assembly_sequence")?.asString?.let {
        product.addProperty("assembly_sequence", it.toIntOrNull() ?: return BackendStub.Reply(422, error("assembly_sequence")))
    }
    listOf("name", "address", "ean", "integration_id").forEach { f -> call.field(f)?.asString?.let { product.addProperty(f, it) } }
    return BackendStub.Reply(200, product)
}

private fun BackendStub.user(id: Int?) = list("users").map { it.asJsonObject }.firstOrNull { it.get("user_id").asInt == id }

private fun JsonObject.int(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asInt

private fun BackendStub.history(order: JsonObject, type: Int, user: JsonObject?, errors: JsonArray? = null) {
    (order.getAsJsonArray("histories") ?: JsonArray().also { order.add("histories", it) }).add(JsonObject().apply {
        addProperty("history_type_id", type)
        addProperty("user", user?.get("name")?.asString)
        if (errors != null) add("order_errors", errors)
    })
}

/** The supervisor sends an order to quarantine: it leaves the assembler's list. */
private fun BackendStub.quarantine(call: BackendStub.Call): BackendStub.Reply {
    val order = find("orders", call.id()) ?: return BackendStub.Reply(404, error("order not found"))
    if (order.get("quarantine")?.takeUnless { it.isJsonNull }?.asBoolean == true) return BackendStub.Reply(422, error("order already in quarantine"))
    order.addProperty("quarantine", true)
    history(order, 8, call.user)
    order.int("user_id")?.let { push("UserOrders", JsonObject().apply { addProperty("status", "quarantine") }, "user_id" to it) }
    return BackendStub.Reply(200)
}

/** The supervisor validates an order the checker refused: it is assembled again as it stands. */
private fun BackendStub.approveAssembling(call: BackendStub.Call): BackendStub.Reply {
    val order = find("orders", call.id()) ?: return BackendStub.Reply(404, error("order not found"))
    if (order.get("refused")?.takeUnless { it.isJsonNull }?.asBoolean != true) return BackendStub.Reply(422, error("order not refused"))
    order.addProperty("refused", false)
    order.addProperty("validate", true)
    history(order, 14, call.user)
    return BackendStub.Reply(200)
}

/** Blocked orders of a locality (blocked by the blind conference), searched by type; page 0 or quantity 0: all. */
private fun BackendStub.blockedOrders(call: BackendStub.Call): BackendStub.Reply {
    val localityId = call.int("locality_id") ?: return BackendStub.Reply(422, error("locality_id"))
    val text = call.query["search"]?.lowercase() ?: ""
    val type = call.query["search_type"] ?: ""
    val orders = list("orders").map { it.asJsonObject }.filter {
        it.get("blocked")?.takeUnless { v -> v.isJsonNull }?.asBoolean == true && it.int("locality_id") == localityId
    }.filter { order ->
        val load = order.int("load_id")?.let { find("loads", it) }
        val fields = mapOf("token" to order.get("token"), "order_code" to order.get("code"), "vehicle" to load?.get("vehicle"),
            "load_code" to load?.get("load_code"), "license_plate" to load?.get("vehicle_license_plate"), "trip_number" to load?.get("trip_number"))
        text.isEmpty() || fields.filterKeys { type == "all" || type == "" || it == type }.values
            .any { it?.takeUnless { v -> v.isJsonNull }?.asString?.lowercase()?.contains(text) == true }
    }
    val size = call.int("quantity") ?: 0
    val number = call.int("page") ?: 0
    val shown = if (size > 0 && number > 0) orders.drop((number - 1) * size).take(size) else orders
    return BackendStub.Reply(200, JsonObject().apply {
        add("orders", JsonArray().apply { shown.forEach { add(copyWithout(it, "products", "histories", "blind_conference_errors")) } })
        addProperty("total_pages", 1)
    })
}

/**
 * The order's products that the blind conference typed wrong (the errors the checker's block sent), with
 * the quantity asked and the one typed, and the typed products that the order doesn't hold, as not listed.
 */
private fun BackendStub.blindConferenceErrors(call: BackendStub.Call): BackendStub.Reply {
    val order = find("orders", call.id()) ?: return BackendStub.Reply(404, error("order not found"))
    val errors = order.getAsJsonArray("blind_conference_errors")?.map { it.asJsonObject } ?: emptyList()
    val products = order.getAsJsonArray("products")?.map { it.asJsonObject } ?: emptyList()
    val assembler = user(order.int("user_id"))?.get("name")?.asString ?: ""
    val checker = user(order.int("checker_id") ?: errors.firstOrNull()?.int("checker_id"))?.get("name")?.asString ?: ""
    val rows = JsonArray()
    products.forEach { p ->
        val typed = errors.firstOrNull { it.int("product_id") == p.int("product_id") } ?: return@forEach
        rows.add(p.deepCopy().apply {
            addProperty("real_quantity", p.int("quantity"))
            addProperty("checked_quantity", typed.int("quantity"))
            addProperty("layer_picker", typed.get("layer_picker")?.asBoolean ?: false)
            addProperty("error_type_id", typed.int("error_type_id") ?: 0)
            addProperty("dock", order.get("dock")?.asString ?: "")
            addProperty("order_code", order.get("code")?.asString ?: "")
            addProperty("assembler_name", assembler)
            addProperty("checker_name", checker)
        })
    }
    val notListed = JsonArray()
    errors.filter { e -> products.none { it.int("product_id") == e.int("product_id") } }.forEach { e ->
        notListed.add(JsonObject().apply {
            addProperty("product_id", e.int("product_id"))
            addProperty("order_id", order.int("id"))
            addProperty("product", e.int("product_id")?.let { find("products", it) }?.get("name")?.asString)
            addProperty("quantity", e.int("quantity"))
            addProperty("box", e.get("box")?.takeUnless { it.isJsonNull }?.asBoolean)
            addProperty("error", "NÃO LISTADO")
            addProperty("informer", checker)
            addProperty("offender", assembler)
        })
    }
    return BackendStub.Reply(200, JsonObject().apply { add("blind_conference_errors", rows); add("not_listed_products", notListed) })
}

private fun BackendStub.blockedOrder(call: BackendStub.Call): JsonObject? =
    find("orders", call.id())?.takeIf { it.get("blocked")?.takeUnless { v -> v.isJsonNull }?.asBoolean == true }

/** The supervisor accepts what the blind conference found: the order is released as checked. */
private fun BackendStub.unblock(call: BackendStub.Call): BackendStub.Reply {
    val order = blockedOrder(call) ?: return BackendStub.Reply(422, error("order not blocked"))
    order.addProperty("blocked", false)
    order.addProperty("checked", true)
    order.remove("blind_conference_errors")
    history(order, 14, call.user)
    push("BlindConference", JsonObject().apply { addProperty("status", "unblocked"); addProperty("order_id", order.int("id")) },
        "company" to call.user!!.get("company").asString)
    return BackendStub.Reply(200)
}

/** The supervisor confirms the errors: the order goes back to its assembler, refused, with them. */
private fun BackendStub.blindConferenceRefuse(call: BackendStub.Call): BackendStub.Reply {
    val order = blockedOrder(call) ?: return BackendStub.Reply(422, error("order not blocked"))
    val history = call.field("order_history")?.asJsonObject ?: return BackendStub.Reply(422, error("order_history"))
    val errors = history.getAsJsonArray("order_errors")
    if (history.int("history_type_id") != 15 || errors == null || errors.size() == 0) return BackendStub.Reply(422, error("order_errors"))
    if (errors.any { e -> e.asJsonObject.let { it.int("error_type_id") == null || (it.int("order_product_id") == null && it.int("product_id") == null) } })
        return BackendStub.Reply(422, error("order_errors"))
    order.addProperty("blocked", false)
    order.addProperty("refused", true)
    order.remove("blind_conference_errors")
    history(order, 15, call.user, errors)
    push("BlindConference", JsonObject().apply { addProperty("status", "refused"); addProperty("order_id", order.int("id")) },
        "company" to call.user!!.get("company").asString)
    order.int("user_id")?.let { push("UserOrders", JsonObject().apply { addProperty("status", "refused") }, "user_id" to it) }
    return BackendStub.Reply(200)
}
