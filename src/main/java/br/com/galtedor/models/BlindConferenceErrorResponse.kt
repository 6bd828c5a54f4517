/*
 * Pairs listed error products with an optional list of unlisted products.
 */
package br.com.galtedor.models

class BlindConferenceErrorResponse(
    var blind_conference_errors: List<Product>, var not_listed_products: List<ProductNotListed>?
)
