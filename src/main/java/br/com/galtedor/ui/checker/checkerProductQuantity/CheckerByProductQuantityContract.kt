/*
 * Defines both sides of the product-quantity check. The View has one callback for each outcome of
 * a search, a verification or a finalization. The Presenter accepts the three matching requests,
 * and each request's result comes back through those callbacks.
 */
package br.com.galtedor.ui.checker.checkerProductQuantity

import androidx.paging.PagingData
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.models.VerificationPrdQtdConferenceResponse
import br.com.galtedor.ui.base.BaseContract

interface CheckerByProductQuantityContract {
    interface View : BaseContract.View {
        fun searchProductsResponse(data: PagingData<ProductNotFound>)
        fun errorOnSearchProducts()
        fun successProductsQuantitiesVerification()
        fun failureQuantitiesVerification(verificationPrdQtdConferenceResponse: VerificationPrdQtdConferenceResponse)
        fun failureAnErrorOccurred()
        fun successFinalizeConference()
        fun listAlreadyFinalized()
        fun failureFinalizeConference()
    }

    interface Presenter {
        fun searchProducts(text: String)

        /**
         * productsFound defaults to null, so a caller can pass only the not-found list.
         */
        fun verifyProductsAnQuantities(
            productsNotFound: List<ProductNotFound>,
            productsFound: List<ProductNotFound>? = null
        )

        fun finalizeProductQuantityConference()
    }
}
