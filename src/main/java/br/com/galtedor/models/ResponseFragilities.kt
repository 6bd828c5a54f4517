/*
 * Data class wrapping a nullable mutable list of Fragility items, so callers must handle null.
 */
package br.com.galtedor.models

data class ResponseFragilities(
		val fragilities: MutableList<Fragility>?
)
