/*
 * One vehicle, with snake_case JSON keys mapped to camelCase properties.
 */
package br.com.galtedor.models

import com.google.gson.annotations.SerializedName

/**
 * isSelected is the only mutable property, so selection can change in place.
 */
data class VehicleData(
    val id: Int,
    val name: String?,
    @SerializedName("license_plate") val licensePlate: String?,
    @SerializedName("vehicle_type_id") val vehicleTypeId: Int?,
    val type: String?,
    @SerializedName("integration_id") val integrationId: String?,
    @SerializedName("vehicle_full_name") val vehicleFullName: String?,
    var isSelected: Boolean = false
)
