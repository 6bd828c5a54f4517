package br.com.galtedor.models.mapper

import br.com.galtedor.models.Order
import br.com.galtedor.models.Product

/**
 * One Product standing for a complete-pallet order, so the order can be refused through the
 * product refusal dialog: id is the order's first sorted product (sent as sorted_order_product_id),
 * order_id the order, and quantity, the cap of the refusal, the order's quantity or, without one,
 * its boxes.
 */
fun palletCompleteToProduct(order: Order): Product {
    val orderProduct = order.ordenated_order_products?.firstOrNull()
    return Product(
        id = orderProduct?.id,
        order_id = order.id.toLong(),
        quantity = order.quantity ?: order.boxes_quantity,
        box = orderProduct?.box,
        product_id = orderProduct?.product_id,
        product_name = order.product_name,
        image = order.image
    )
}
