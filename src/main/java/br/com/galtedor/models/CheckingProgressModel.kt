/*
 * Groups four nullable lists of ids, errors and product entries for checking progress.
 */
package br.com.galtedor.models

data class CheckingProgressModel(
    var sorted_order_product_ids: List<Int>?,
    var order_product_id: List<Int>?,
    var order_errors: List<RefuseProductModel>?,
    var order_products: List<OrderProductSaveProgress>?
)
