/*
 * Data class wrapping a non-null mutable list of Product items.
 */
package br.com.galtedor.models

data class ResponseProducts(
		val products: MutableList<Product>
)
