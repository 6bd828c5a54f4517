/*
 * Describes one error entry; Serializable so Java serialization can write it.
 */
package br.com.galtedor.models

import java.io.Serializable

class ErrorProducts(
    var error: String?,
    var quantity: Int?,
    var informer: String?,
    var offender: String?
) : Serializable
