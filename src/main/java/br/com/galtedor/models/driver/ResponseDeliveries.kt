/*
 * Wraps the delivery list; a null list is distinct from an empty one.
 */
package br.com.galtedor.models.driver

data class ResponseDeliveries (
    var deliveries: MutableList<DriverDelivery>?
)
