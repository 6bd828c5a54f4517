/*
 * Describes one checked order product in an error listing: order, load, product, assembler and
 * checker names, quantities and its error entries.
 */
package br.com.galtedor.models

/**
 * Only approvedOrRefuse has a default value (null); all other parameters must be passed, though
 * several accept null.
 */
class BlindConferenceErrorItemResponse(
    var id: Int,
    var order_id: Int,
    var sorted_order_product_id: Int?,
    var order_code: String,
    var dock: String,
    var vehicle: String,
    var load_code: String,
    var product_id: Int,
    var product_name: String,
    var checked_quantity: Int,
    var assembler_id: Int,
    var checker_id: Int,
    var image: String?,
    var correctly_checked: Boolean?,
    var real_quantity: Int?,
    var assembler_name: String,
    var checker_name: String,
    var approvedOrRefuse: Boolean? = null,
    var listErrors: List<ErrorProducts>
)
