/*
 * Records one history event on an order: its type, acting user, step and date text.
 */
package br.com.galtedor.models

class HistoryModel(
    val id: Int,
    val order_id: Int,
    val history_type_id: Int,
    val history_name: String,
    val user_id: Int,
    val user_name: String,
    val step_id: Int,
    val step_name: String,
    val date: String
)
