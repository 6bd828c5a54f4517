/*
 * Wraps a response's vehicle list, held under the property vehicles.
 */
package br.com.galtedor.models

data class VehicleResponse(
    val vehicles: List<VehicleData>
)
