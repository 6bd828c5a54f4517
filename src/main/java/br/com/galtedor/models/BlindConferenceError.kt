/*
 * Holds one blind-check error report, with every field but error_type_id nullable.
 */
package br.com.galtedor.models

import androidx.annotation.Keep

@Keep
class BlindConferenceError(
    var order_id: Int?,
    var product_id: Int?,
    var quantity: Int?,
    var layer_picker: Boolean?,
    var checker_id: Int?,
    var box: Boolean?,
    var error_type_id: Int
)
