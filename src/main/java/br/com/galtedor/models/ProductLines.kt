/*
 * Product line record that also carries an integration id and a product count.
 */
package br.com.galtedor.models

data class ProductLines(
    var id: Int?,
    val name: String?,
    val integration_id: Int?,
    val products_count: Int?
) {
    /**
     * A null name yields an empty string.
     */
    override fun toString(): String {
        return name ?: "";
    }
}
