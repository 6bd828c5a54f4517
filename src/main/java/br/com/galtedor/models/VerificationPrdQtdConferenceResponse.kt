/*
 * Carries one blind conference result: the checked products, an error count that may be absent,
 * the attempts left and whether any products were not found.
 */
package br.com.galtedor.models

import androidx.annotation.Keep
import br.com.galtedor.models.mapper.ProductVerificationPrdQtdResponse

@Keep
data class VerificationPrdQtdConferenceResponse(
    val blind_conference_products: List<ProductVerificationPrdQtdResponse>,
    val blind_conference_errors_count: Int?,
    val remaining_attempts: Int,
    val not_found_products: Boolean
)
