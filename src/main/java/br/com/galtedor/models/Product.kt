/*
 * Holds one product's data as a mutable, serializable record, with every constructor property
 * optional so a partly filled record can still be built. Its fields cover catalogue details,
 * placement in assembly and load, check results and error counts. The only behaviour is
 * clearProductErrors, which wipes the recorded error fields.
 */
package br.com.galtedor.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class Product(
    var order_product_id: Long? = null,
    var id: Long? = null,
    var layer: Long? = null,
    var quantity: Int? = null,
    var quantityTyped: Int? = null,
    var label: String? = null,
    var address: String? = null,
    var criticality: String? = null,
    var ordenated_order_product_id: Long? = null,
    var check_ok: Boolean? = null,
    var check: Boolean? = null,
    var assembled: Boolean? = null,
    var fragility: String? = null,
    var box: Boolean? = null,
    var order_product: Int? = null,
    var product_percentage: Double? = null,
    var layer_percentage: Double? = null,
    var errors: List<ErrorProducts>? = null,
    var image: String? = null,

    var product_id: Int? = null,
    var order_token: String? = null,
    var load_vehicle: String? = null,
    var load_dock: String? = null,
    var location: Int? = null,
    var assembly_sequence: Int? = null,
    var critical: Boolean? = null,
    var product_criticality_id: Long? = null,
    var package_id: Long? = null,
    var kind_id: Long? = null,
    var ean: String? = null,
    var active: Boolean? = null,
    var name: String? = null,
    var product_line_id: Int? = null,
    var product_family_id: Int? = null,
    var product_group_id: Int? = null,
    var fragility_id: Int? = null,
    var product_code: String? = null,
    var product_name: String? = null,
    var product: String? = null,
    var ballast: Int? = null,
    var ballast_min: Int? = null,
    var volume: Float? = null,
    var height: Float? = null,
    var package_name: String? = null,

    var integration_id: String? = null,
    var error: String? = null,
    var error_quantity: Int? = null,
    var inversion: Boolean? = null,
    var inversion_quantity: Int? = null,
    var damaged: Boolean? = null,
    var damaged_quantity: Int? = null,

    var layer_picker: Boolean? = null,
    var order_id: Long? = null,
    var sorted_order_product_id: Int? = null,
    var order_code: String = "",
    var dock: String = "",
    var vehicle: String = "",
    var load_code: String = "",

    var checked_quantity: Int? = null,
    var correctly_checked: Boolean? = null,
    var real_quantity: Int? = null,
    var assembler_name: String = "",
    var checker_name: String = "",

    var approvedOrRefuse: Boolean? = null,
    var listErrors: List<ErrorProducts> = listOf(),

    var isCheckLocal: Boolean? = null,
    var isNotToUpdateProduct: Boolean? = false,
    var isQtdCorrect: Boolean? = null,
    var missing: Boolean? = null,
    var missing_alt: Boolean? = null,
    var solved: Boolean? = null,
    var product_image: String? = null,

    var isNotFound: Boolean = false,
    var error_type_id: Int = 0,
    var trip_number: String? = null
) : Serializable {
    // Resets the three error kinds (generic error, inversion, damaged) together with their
    // quantities. It leaves errors, listErrors, error_type_id, missing, missing_alt and isNotFound
    // unchanged, so a caller that wants a full reset must clear those itself.
    fun clearProductErrors(){
        // Setting these fields to null instead of false or 0 restores their constructor defaults.
        // Each then reads as never recorded rather than recorded as zero.
        error = null
        error_quantity = null
        inversion = null
        inversion_quantity = null
        damaged = null
        damaged_quantity = null
    }
}
