/*
 * Record of a product error with its step and inversion and damage counts; every field is
 * nullable.
 */
package br.com.galtedor.models

class ProductError(
    var ordenated_order_product_id : Int?,
    var order_product_id : Int?,
    var step_id: Long?,
    var error: String?,
    var error_quantity: Int?,
    var inversion: Boolean?,
    var inversion_quantity: Int?,
    var damaged: Boolean?,
    var damaged_quantity: Int?
)
