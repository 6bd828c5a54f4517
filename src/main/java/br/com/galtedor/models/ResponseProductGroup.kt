/*
 * Data class wrapping a nullable mutable list of ProductGroup items.
 */
package br.com.galtedor.models

data class ResponseProductGroup(
		val product_groups: MutableList<ProductGroup>?
)
