package br.com.galtedor.models

import java.io.Serializable

/**
 * Load fields use snake_case names so that they match the payload keys without annotations.
 * Serializable so it can be passed inside an Intent; its orders travel with it.
 */
class Load(
    var id: Int,
    var code: String = "",
    var load_code: String? = null,
    var vehicle: String? = null,
    var vehicle_name: String? = null,
    var vehicle_license_plate: String? = null,
    var dock: String? = null,
    var trip_number: String? = null,
    var weight: Double? = null,
    var quantity_orders: Int? = null,
    var quantity_boxes: Int? = null,
    var assembled_percentage: String? = null,
    var checked_percentage: String? = null,
    var loaded_percentage: String? = null,
    var released: Boolean? = null,
    var parked: Boolean? = null,
    var status: String? = null,
    var status_id: Int = 0,
    var seal_code: String? = null,
    var user: String? = null,
    var orders: List<Order>? = null,
    var full_pallet_orders: FullPalletOrder? = null
) : Serializable
