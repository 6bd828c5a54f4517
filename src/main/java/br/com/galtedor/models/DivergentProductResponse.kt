package br.com.galtedor.models

/**
 * Wraps the list of products reported as divergent for a load.
 */
class DivergentProductResponse(
    var divergence_load_products: List<Product>
)
