/*
 * Data class wrapping a nullable mutable list of ProductFamily items.
 */
package br.com.galtedor.models

data class ResponseProductFamily(
		val product_families: MutableList<ProductFamily>?
)
