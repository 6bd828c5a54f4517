package br.com.galtedor.models

/**
 * Sets id to 0; quantity becomes quantity_box.
 */
fun FullPalletOrder.toOrder(): Order {
    // All other Order fields keep their default values
    return Order(
        id = 0,
        order_step = order_step,
        quantity_box = quantity,
        pallets_percentage_complete = pallets_percentage_complete
    )
}
