/*
 * Holds the number of free orders as a BigDecimal in quantity_free_orders.
 */
package br.com.galtedor.models

import java.math.BigDecimal

class QtdOrdersFree(
    var quantity_free_orders: BigDecimal
)
