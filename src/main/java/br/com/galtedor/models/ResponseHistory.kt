/*
 * Plain class wrapping a non-null mutable list of HistoryModel entries, with no generated
 * equality.
 */
package br.com.galtedor.models

class ResponseHistory(
		val order_histories: MutableList<HistoryModel>
)
