/*
 * Family record with a nullable id and name.
 */
package br.com.galtedor.models

data class ProductFamily(
    var id: Int?,
    val name: String?
) {
    /**
     * A null name yields an empty string.
     */
    override fun toString(): String {
        return name ?: "";
    }
}
