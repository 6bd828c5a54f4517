/*
 * Describes a product left off an order; error is its only non-null field.
 */
package br.com.galtedor.models

import androidx.annotation.Keep

@Keep
data class ProductNotListed(
    var product_id: Int?,
    var order_id: Int?,
    var product: String?,
    var quantity: Int?,
    var box: Boolean?,
    var error: String,
    var informer: String?,
    var offender: String?,
    var image: String?
)
