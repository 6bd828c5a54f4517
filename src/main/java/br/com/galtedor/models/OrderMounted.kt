/*
 * Groups a name with counts per kind, a total, an error count and a position.
 */
package br.com.galtedor.models

class OrderMounted(
    var name: String,
    var quantity_container: Int,
    var quantity_locker: Int,
    var quantity_double_lp: Int,
    var quantity_mixed: Int,
    var quantity_total: Int,
    var quantity_errors: Int,
    var position: Int
) {

}
