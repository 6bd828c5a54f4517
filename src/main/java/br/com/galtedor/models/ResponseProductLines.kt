/*
 * Data class wrapping a nullable mutable list of ProductLines items.
 */
package br.com.galtedor.models

data class ResponseProductLines(
		val product_lines: MutableList<ProductLines>?
)
