/*
 * Turns each unlisted-product record into a Product, keeping list order, so an empty list yields
 * an empty list.
 */
package br.com.galtedor.models

/**
 * The same timerId goes into every Product built here.
 */
fun List<ProductNotListed>.asProduct(timerId: Long?): List<Product> =
    map {
        // Arguments are positional, so each value must sit in the slot matching Product's
        // constructor order; error, quantity, informer and offender become one ErrorProducts
        // entry, product_id and order_id widen to Long, and the closing true and 5 are fixed for
        // every result.
        Product(
            null,
            it.product_id?.toLong(),
            timerId,
            it.quantity,
            null, null, null, null, null, null,
            false,
            null, null,
            it.box,
            null, null, null,
            listOf(
                ErrorProducts(
                    error = it.error,
                    quantity = it.quantity,
                    informer = it.informer,
                    offender = it.offender
                )
            ),
            it.image,
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null,
            it.product,
            null, null, null, null, null, null, null, null, null, null,
            null, null, null,
            it.order_id?.toLong(),
            null,
            "", "", "", "",
            null, null,
            0,
            "", "",
            null,
            emptyList(),
            null, null, null, null, null, null, null,
            true,
            5
        )
    }
