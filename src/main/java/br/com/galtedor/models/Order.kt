/*
 * Holds the full mutable state of one order as plain fields.
 */
package br.com.galtedor.models

import java.io.Serializable

/**
 * Only id has to be given; every other field starts at a default of 0, "", false or null, so code
 * using an Order must handle the nullable fields. Java serialization also writes the nested
 * Product and Assembler lists, so the call fails with NotSerializableException unless their
 * elements are Serializable too. Some values appear twice under similar names, such as
 * quantity_box and boxes_quantity, or weight and weight_load; nothing here keeps them in step.
 */
class Order(
    var id: Int,
    var sequence: Int = 0,
    var code: String = "",
    var token: String? = null,
    var bay: String? = null,
    var dock: String = "",
    var loaded: Boolean? = null,
    var released: String = "",
    var paused: Boolean? = null,
    var returned: Boolean? = null,
    var refused: Boolean? = null,
    var boxes_quantity: Int? = null,
    var weight: Double? = null,
    var attempt: Int? = null,
    var validate: Boolean? = null,
    var mounted: Boolean = false,
    var checked: Boolean? = null,
    var reconfirmed: Boolean? = null,
    var transported: Boolean = false,
    var quarantine: Boolean? = null,
    var load_id: Int? = null,
    var step_id: Int = 0,
    var shift_id: String = "",
    var user_id: String? = null,
    var pallet_kind_id: Int = 0,
    var order_priority_id: Int = 0,
    var ordenated: Boolean = false,
    var active: Boolean = false,
    var pallet_kind: String? = null,
    var pallet_type: String? = null,
    var pallet_type_id: Int? = null,
    var status: String? = null,
    var order_step: String? = null,
    var order_step_status_id: Int? = null,
    var quantity_box: Int? = null,
    var unity_quantity: Int? = null,
    var vehicle: String? = null,
    var ordenated_order_products: List<Product>? = null,
    var assemblers: List<Assembler>? = null,
    var forklifts: List<Assembler>? = null,
    var status_id: Int? = null,
    var weight_load: Float? = null,
    var product_name: String? = null,
    var image: String? = null,
    var bay_name: String? = null,
    var note: String? = null,
    var waiting_validation: Boolean? = null,
    var pallets_percentage_complete: String? = null,
    var quantity: Int? = null
) : Serializable {

}
