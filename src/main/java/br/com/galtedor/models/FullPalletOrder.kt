/*
 * Holds an order step, quantity and pallet completion text; Serializable.
 */
package br.com.galtedor.models

import java.io.Serializable

data class FullPalletOrder(
    var order_step: String?,
    var quantity: Int?,
    var pallets_percentage_complete: String?
): Serializable
