/*
 * Holds the three lists of not-found products read from a JSON response, and turns response items
 * into ProductNotFound domain objects.
 */
package br.com.galtedor.models

import com.google.gson.annotations.SerializedName

data class MappingNotFoundProducts(
    var products: List<ProductNotFoundResponse>,
    @SerializedName("expedition_fixed_products")
    var expeditionFixedProducts: List<ProductNotFoundResponse>,
    @SerializedName("checkin_products")
    var checkinProducts: List<ProductNotFoundResponse>
)

/**
 * Maps each response item to one domain item in the same order, so an empty list gives an empty
 * list.
 */
fun List<ProductNotFoundResponse>.asDomain() = map {
    ProductNotFound(
        product_id = it.id,
        name = it.name,
        assemblySequence = it.assembly_sequence,
        address = it.address,
        ean = it.ean,
        mPackage = it.mPackage,
        packageId = it.package_id,
        fragilityId = it.fragility_id,
        ballast = it.ballast,
        height = it.height,
        integrationId = it.integration_id,
        productLineId = it.product_line_id,
        productFamilyId = it.product_family_id,
        productGroupId = it.product_group_id,
        image = it.image,
        quantity = it.quantity ?: 0,
        isBoxType = it.box ?: true
    )
}
