/*
 * Pairs a nullable queue name with a non-null mutable list of QueueData entries.
 */
package br.com.galtedor.models

class RequestQueue(
		var request_queue_name: String?,
		var request_queue: MutableList<QueueData>
)
