/*
 * Timestamps stay unparsed strings; data-class equality compares all five fields.
 */
package br.com.galtedor.models.driver

data class Vehicle(
    var id: Int,

    var code: String,

    var vehicle_type_id: Int,

    var created_at: String,

    var updated_at: String
)
