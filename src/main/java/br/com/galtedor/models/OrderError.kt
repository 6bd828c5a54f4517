/*
 * Pairs an order id with a text description of its error.
 */
package br.com.galtedor.models

class OrderError(
    var order_id: Int,
    var description: String
) {
}
