/*
 * Holds a read-only order list, a reassignable orders list and a nullable total_pages count.
 */
package br.com.galtedor.models

class ResponseOrders(
		val order: MutableList<Order>,
		var orders: MutableList<Order>,
		var total_pages: Int?
)
