/*
 * Holds one user's row in a work ranking: their position, orders and boxes mounted, hourly box
 * rates and error count.
 */
package br.com.galtedor.models

class WorkedList(
    val position: Int,
    val user_id: Int,
    val user_name: String,
    val orders_mounted: Int,
    val boxes_mounted: Int,
    val boxes_per_hour: Double,
    val box_per_hour: Double,
    val errors: Int
)
