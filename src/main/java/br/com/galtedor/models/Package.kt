/*
 * Mutable package record with a label-style text form.
 */
package br.com.galtedor.models

class Package(
    var id: Long,
    var name: String,
    var height: Float?,
    var ballast: Int,
    var full_pallet: Int,
    var feature_id: Long,
    var active: Boolean,
    var weight: Float?,
    var units_per_box: Int?
) {
    /**
     * A null height prints literally, as in "Box - L:5 H:null".
     */
    override fun toString(): String {
        return "$name - L:${ballast} H:${height}"
    }
}
