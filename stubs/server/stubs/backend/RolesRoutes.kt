/*
 * Part of the backend's stand-in (BackendStub): the endpoints of the driver, LP operator, stacker and stacker-integral jobs.
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubs.backend.BackendStub.Reply

fun BackendStub.rolesRoutes() {
    // driver (role 11): his released loads not yet delivered, their deliveries and products
    route("GET", "/api/v1/loads_to_deliver", { call ->
        val loads = records("loads").filter {
            it.intField("locality_id") == call.int("locality") && it.intField("driver_id") == call.user!!.intField("user_id") &&
                it.isTrue("released") && !it.isTrue("delivered")
        }
        Reply(200, JsonObject().apply { add("loads", jsonArray(loads)) })
    })
    route("GET", "/api/v1/loads/{id}/deliveries", { call ->
        val load = find("loads", call.id()) ?: return@route Reply(404, error("load not found"))
        if (load.intField("locality_id") != call.int("locality")) return@route Reply(404, error("load not found"))
        val deliveries = records("deliveries").filter { it.intField("load_id") == load.intField("id") }
            .sortedBy { it.intField("delivery_sequence") }.map { copyWithout(it, "products") }
        Reply(200, JsonObject().apply { add("deliveries", jsonArray(deliveries)) })
    })
    route("POST", "/api/v1/loads/{id}/finnish_delivery", { call ->
        val load = find("loads", call.id()) ?: return@route Reply(404, error("load not found"))
        if (load.intField("driver_id") != call.user!!.intField("user_id") || !load.isTrue("released") || load.isTrue("delivered"))
            return@route Reply(422, error("load is not out for delivery"))
        load.addProperty("delivered", true)
        Reply(200, copyWithout(load))
    })
    route("GET", "/api/v1/sorted_delivery_products", { call ->
        val delivery = records("deliveries").firstOrNull {
            it.intField("load_id") == call.int("load_id") && it.intField("delivery_sequence") == call.int("delivery_sequence") &&
                it.intField("client_id") == call.int("client_id")
        } ?: return@route Reply(404, error("delivery not found"))
        Reply(200, JsonObject().apply { add("sorted_delivery_products", delivery.getAsJsonArray("products") ?: JsonArray()) })
    })

    // driver parking (role 24): the sequenced loads of the locality, and parking one
    route("GET", "/api/v1/loads/sequenced_loads", { call ->
        val loads = records("loads").filter { it.intField("locality_id") == call.int("locality") && it.isTrue("sequenced") }
        Reply(200, JsonObject().apply { add("loads", jsonArray(loads)) })
    })
    route("POST", "/api/v1/loads/{id}/park", { call ->
        val load = find("loads", call.id()) ?: return@route Reply(404, error("load not found"))
        if (!load.isTrue("sequenced") || load.isTrue("parked")) return@route Reply(422, error("load already parked"))
        load.addProperty("parked", true)
        Reply(200, copyWithout(load))
    })

    // LP operator (role 4): taking an order, and the products to stack
    route("PUT", "/api/v1/orders/{id}/lp_request_order", { call ->
        val order = find("orders", call.id()) ?: return@route Reply(404, error("order not found"))
        val me = call.user!!.intField("user_id")
        val holder = order.intField("user_id")
        if (order.isTrue("finished") || (holder != null && holder != me)) return@route Reply(422, error("order in use"))
        order.addProperty("user_id", me)
        push("LayerPickOrders", JsonObject().apply { addProperty("order_id", order.intField("id")); addProperty("status", "associated") },
            "company" to call.user!!.get("company").asString)
        Reply(200, asShown(order))
    })
    route("GET", "/api/v1/orders/{id}/sorted_order_products_lp", { call ->
        val order = find("orders", call.id()) ?: return@route Reply(404, error("order not found"))
        Reply(200, JsonObject().apply {
            add("sorted_order_products", order.getAsJsonArray("products") ?: JsonArray())
            add("not_listed_products", JsonArray())
        })
    })

    // orders of a role whose vehicle holds the name typed (LP operator, stacker integral)
    route("GET", "/api/v1/users/{id}/orders_by_vehicle", { call ->
        val name = call.query["name"].orEmpty().uppercase()
        val orders = roleOrders(call.int("selected_role"), call.int("locality_id"), call.id())
            .filter { it.get("vehicle")?.takeUnless { v -> v.isJsonNull }?.asString?.uppercase()?.contains(name) == true }
        Reply(200, JsonObject().apply { add("orders", jsonArray(orders.map { asShown(it) })) })
    })

    // stacker integral (role 6): an order taken to its vehicle
    route("PUT", "/api/v1/orders/{id}/order_transported", { call ->
        val order = find("orders", call.id()) ?: return@route Reply(404, error("order not found"))
        if (order.isTrue("transported")) return@route Reply(422, error("Esta lista já foi finalizada").apply { addProperty("error_code", "E001") })
        order.addProperty("transported", true)
        order.addProperty("user_id", call.user!!.intField("user_id"))
        push("TransporterOrders", JsonObject().apply { addProperty("order_id", order.intField("id")); addProperty("status", "transported") },
            "company" to call.user!!.get("company").asString)
        Reply(200, asShown(order))
    })

    // stacker (roles 3, 5): a load with its orders, and the complete-pallet orders still to load
    route("GET", "/api/v1/loads/{id}/orders", { call ->
        val load = find("loads", call.id()) ?: return@route Reply(404, error("load not found"))
        Reply(200, JsonObject().apply { add("load", loadJson(load, withOrders = true)) })
    })
    route("GET", "/orders", { call ->
        val localities = call.user!!.getAsJsonArray("localities").map { it.asJsonObject.intField("id") }
        val vehicle = call.query["vehicle"]?.uppercase()
        val orders = records("orders").filter {
            it.get("pallet_type")?.takeUnless { v -> v.isJsonNull }?.asString == "COMPLETO" && !it.isTrue("loaded") &&
                (it.intField("role_id") == 3 || it.intField("role_id") == 5) &&
                it.intField("locality_id") in localities &&
                (vehicle == null || it.get("vehicle")?.takeUnless { v -> v.isJsonNull }?.asString?.uppercase()?.contains(vehicle) == true)
        }
        Reply(200, jsonArray(orders.map { asShown(it) }))
    })
}

/** The orders a role works on in a locality: LP operator's not finished, transporter's not transported. */
private fun BackendStub.roleOrders(roleId: Int?, localityId: Int?, userId: Int): List<JsonObject> =
    records("orders").filter {
        it.intField("role_id") == roleId && it.intField("locality_id") == localityId && when (roleId) {
            4 -> !it.isTrue("finished")
            6 -> !it.isTrue("transported")
            else -> it.intField("user_id") == userId
        }
    }

/** Whether the loads asked for are a stacker's: by the role sent, or else by the caller's first role. */
fun BackendStub.isStackerCall(call: BackendStub.Call): Boolean =
    (call.int("role") ?: call.user!!.getAsJsonArray("roles")[0].asJsonObject.intField("id")) in listOf(3, 5)

/** The loads a stacker (roles 3, 5) works on: his locality's loads in stacking. */
fun BackendStub.stackerLoads(localityId: Int?): List<JsonObject> =
    records("loads").filter { it.intField("locality_id") == localityId && it.isTrue("stacking") }

/**
 * POST /api/v1/order/end of the LP operator (25: his order is stacked) and of the stacker (18: the order
 * is on its vehicle); the assembler's own types are handled in AssemblerRoutes.
 */
fun BackendStub.rolesOrderEnd(call: BackendStub.Call, orderId: Int, type: Int?): Reply {
    val order = find("orders", orderId) ?: return Reply(404, error("Pedido não encontrado"))
    val company = call.user!!.get("company").asString
    if (type == 25) {
        if (order.intField("user_id") != call.user.intField("user_id")) return Reply(404, error("Pedido não encontrado"))
        if (order.isTrue("finished")) return Reply(422, error("Esta lista já foi finalizada"))
        order.addProperty("finished", true)
        order.addProperty("boxes", order.getAsJsonArray("products").sumOf { it.asJsonObject.intField("quantity") ?: 0 })
        push("LayerPickOrders", JsonObject().apply { addProperty("order_id", orderId); addProperty("status", "finished") }, "company" to company)
    } else {
        if (order.intField("load_id") == null || order.isTrue("loaded")) return Reply(422, error("Esta lista já foi finalizada"))
        order.addProperty("loaded", true)
        order.addProperty("order_step", "FINALIZADO")
        refreshLoad(order.intField("load_id"))
    }
    return Reply(201, asShown(order))
}

/**
 * PUT /orders/{id}.json of the stacker's complete pallets: {associate} takes the order (422 when another
 * user has it), {loaded} puts it on its vehicle. Null when the body holds neither.
 */
fun BackendStub.rolesUpdateOrder(call: BackendStub.Call, order: JsonObject): Reply? {
    val me = call.user!!.intField("user_id")
    if (call.field("associate")?.asBoolean == true) {
        val holder = order.intField("user_id")
        if (holder != null && holder != me) return Reply(422, error("Lista em uso por outro usuário"))
        order.addProperty("user_id", me)
        return Reply(200, asShown(order))
    }
    if (call.field("loaded")?.asBoolean == true) {
        if (order.isTrue("loaded")) return Reply(422, error("Esta lista já foi finalizada"))
        order.addProperty("loaded", true)
        refreshLoad(order.intField("load_id"))
    }
    return null
}

/** An order as the app reads it: without the stand-in's own lists. */
private fun BackendStub.asShown(order: JsonObject) = copyWithout(order, "products", "histories")

private fun BackendStub.records(name: String): List<JsonObject> = list(name).map { it.asJsonObject }

private fun jsonArray(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }

private fun JsonObject.intField(name: String): Int? = get(name)?.takeUnless { it.isJsonNull }?.asInt

private fun JsonObject.isTrue(name: String): Boolean = get(name)?.takeUnless { it.isJsonNull }?.asBoolean == true
