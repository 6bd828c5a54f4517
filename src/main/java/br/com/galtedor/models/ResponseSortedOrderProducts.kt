/*
 * Carries sorted order products as Product items, plus a nullable list of ProductNotListed
 * entries.
 */
package br.com.galtedor.models

class ResponseSortedOrderProducts(
		var sorted_order_products: MutableList<Product>,
		var not_listed_products: MutableList<ProductNotListed>?
)
