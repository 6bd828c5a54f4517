/*
 * Wraps a non-null, mutable product list, keeping it in the order the caller supplies.
 */
package br.com.galtedor.models.driver

class ResponseDriverProduct (
    var sorted_delivery_products: MutableList<DriverProduct>
)
