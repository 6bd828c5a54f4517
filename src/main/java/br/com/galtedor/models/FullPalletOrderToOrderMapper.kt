package br.com.galtedor.models

/**
 * Sets id to 0; quantity becomes total_pallets.
 */
fun FullPalletOrder.toOrder(): Order {
    // All other Order fields keep their default values
    return Order(
        id = 0,
        order_step = order_step,
        total_pallets = quantity,
        completed_pallets_percentage = pallets_percentage_complete
    )
}
