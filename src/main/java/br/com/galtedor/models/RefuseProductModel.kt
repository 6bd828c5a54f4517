/*
 * Holds one refused product entry; every field is nullable, and box and product_id default to
 * null.
 */
package br.com.galtedor.models

data class RefuseProductModel(
        var sorted_order_product_id: Int?,
        var order_product_id: Int?,
        var error_type_id: Int?,
        var quantity: Int?,
        var box: Boolean? = null,
        var product_id: Int? = null
)
