/*
 * Holds a product record read with Gson, where the JSON key "package" fills mPackage and fields
 * typed Any? take whatever JSON value arrives.
 */
package br.com.galtedor.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, and box and quantity default to null, so code can build one without
 * them.
 */
data class ProductNotFoundResponse(
    var id: Int?,
    var name: String?,
    var assembly_sequence: Any?,
    var address: String?,
    var ean: Any?,
    @SerializedName("package")
    var mPackage: String?,
    var package_id: Int?,
    var fragility_id: Any?,
    var ballast: Int?,
    var height: Float?,
    var integration_id: String?,
    var product_line_id: Any?,
    var product_family_id: Any?,
    var product_group_id: Any?,
    var image: String?,
    var box: Boolean? = null,
    var quantity: Int? = null
)
