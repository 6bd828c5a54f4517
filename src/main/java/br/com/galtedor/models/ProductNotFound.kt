package br.com.galtedor.models

import androidx.annotation.Keep

/**
 * Nullable fields mirror the incoming payload; the last five have defaults because they hold local
 * UI state (selection, counted quantity, removal and check flags) and are not expected in the
 * data.
 */
@Keep
data class ProductNotFound (var product_id: Int?,
                            var name: String?,
                            var assemblySequence: Any?,
                            var address: String?,
                            var ean: Any?,
                            var mPackage: String?,
                            var packageId: Int?,
                            var fragilityId: Any?,
                            var ballast: Int?,
                            var height: Float?,
                            var integrationId: String?,
                            var productLineId: Any?,
                            var productFamilyId: Any?,
                            var productGroupId: Any?,
                            var image: String?,
                            var isSelected: Boolean = false,
                            var quantity: Int = 0,
                            var toBeRemovedFlag: Boolean = false,
                            var isBoxType: Boolean = true,
                            var isQtdCorrect: Boolean? = null)

/**
 * Maps each item one-to-one, so an empty list gives an empty list. Only id, quantity, image, name
 * and box type carry over; ean, integration id and package become empty strings, and each is marked
 * as not found (error type 5).
 */
fun List<ProductNotFound>.asProducts() = this.map {
    /**
     * A null product_id stays null rather than failing; a non-null Int is widened to Long.
     */
    Product(
        id = it.product_id?.toLong(),
        quantity = it.quantity,
        image = it.image,
        product = it.name,
        ean = "",
        integration_id = "",
        package_name = "",
        box = it.isBoxType,
        error_type_id = 5,
        isNotFound = true
    )
}
