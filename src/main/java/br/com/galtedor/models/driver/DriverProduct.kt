/*
 * A plain class, so two products compare by reference rather than by field values.
 */
package br.com.galtedor.models.driver

class DriverProduct(
    var id: Int?,

    var bay_name: String?,

    var product_name: String,

    var quantity: Int,

    var box: Boolean?,

    var image: String?,

    var layer: Long?
)
