/*
 * Data class wrapping a non-null mutable list of Package items.
 */
package br.com.galtedor.models

data class ResponsePackages(
		val packages: MutableList<Package>
)
