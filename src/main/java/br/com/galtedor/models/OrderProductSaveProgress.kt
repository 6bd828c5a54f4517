/*
 * Mutable data holder pairing a nullable id with a quantity.
 */
package br.com.galtedor.models

data class OrderProductSaveProgress(
    var id: Int?,
    var quantity: Int
)
