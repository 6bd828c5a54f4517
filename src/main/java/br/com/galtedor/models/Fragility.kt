/*
 * Describes a fragility by id, name and level.
 */
package br.com.galtedor.models

data class Fragility(
    var id: Int?,
    val name: String?,
    val level: Int?
) {

    /**
     * Returns only name, or an empty string when it is null.
     */
    override fun toString(): String {
        return name ?: ""
    }
}
