/*
 * Pairs the presenter and view of the check-in/check-out products screen. The presenter loads,
 * deletes and finalizes products, while the view receives the loaded list, success and failure
 * signals, and the attempts left when typed quantities do not match.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2

import android.widget.EditText

import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.ui.base.BaseContract

interface CheckerGateProductsV2Contract {
    interface Presenter {
        /**
         * Callers that omit the argument request with sapIntegration set to false.
         */
        fun getProductsToCheckInCheckOut(sapIntegration: Boolean = false)
        fun deleteCheckInProducts()
        fun finalizeCheckInCheckOut(allProducts: List<Product>)
    }

    interface View : BaseContract.View {
        fun productsToCheckingResponse(products: List<ProductNotFound>)
        fun errorInGetProductsToCheckInCheckOut()
        fun successOnFinalizeCheckInCheckOut()
        fun failureOnFinalizeCheckInCheckOut()
        fun failureDeleteCheckInProducts()
        fun failureVerifyProductsQtd(remainingAttempts: Int)
        fun onItemTyped(position: Int, editText: EditText)
    }
}
