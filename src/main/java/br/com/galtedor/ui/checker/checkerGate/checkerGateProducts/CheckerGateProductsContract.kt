/*
 * Declares the presenter and view for products still to be checked; the presenter either pushes
 * the list to the view or returns it through a callback.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProducts

import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.ui.base.BaseContract

interface CheckerGateProductsContract {
    interface Presenter {
        fun getProductsToCheckingCheckout()

        fun getProductsToCheckingCheckoutAndReturn(
            callback: (List<ProductNotFound>) -> Unit,
        )
    }

    interface View: BaseContract.View {
        fun productsToCheckingResponse(listToChecking: List<ProductNotFound>)

        fun errorInGetProductsToChecking()
    }
}
