/*
 * Holds one product's verification result: product, quantity, box flag and whether it was checked
 * correctly.
 */
package br.com.galtedor.models.mapper

data class ProductVerificationPrdQtdResponse constructor (
    val product_id: Int,
    val quantity: Int,
    val box: Boolean,
    val correctly_checked: Boolean
)
