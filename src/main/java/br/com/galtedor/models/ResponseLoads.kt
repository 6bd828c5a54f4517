/*
 * Data class wrapping a reassignable, non-null mutable list of Load items.
 */
package br.com.galtedor.models

data class ResponseLoads(
		var loads: MutableList<Load>
)
