/*
 * Declares both sides of the product-checking screen. The presenter takes order ids and user
 * decisions, and the view takes the results through callbacks. Many callbacks come in success and
 * failure pairs, such as refusedSuccess and refusedFailed, or blockSuccess and blockFailed. The
 * isListProduct flag appears on both sides: in saveListState and finalizeConference, and in
 * finalizeOrderSuccess, showDialogRefuse and checkboxApproveOrRefuse.
 */
package br.com.galtedor.ui.checker.checkerProduct

import android.widget.EditText

import br.com.galtedor.models.BlindConferenceError
import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.models.Load
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.ui.base.BaseContract

interface CheckerProductContract {
    interface View : BaseContract.View {
        /**
         * Products on the order and products not listed on it arrive as two separate mutable
         * lists.
         */
        fun listProducts(products: MutableList<Product>, notListed: MutableList<ProductNotListed>)
        fun listErrorsEmpty()
        fun notifyDataChangedStallAdapter()
        fun showDialogRefuse(product: Product, isListProduct: Boolean, position: Int)
        fun showButton(products: MutableList<RefuseProductModel>)
        fun finalizeOrderSuccess(isListProduct: Boolean)
        fun finalizeOrderFailed()
        fun refusedSuccess()
        fun refusedFailed()
        fun orderAttemptReturn()
        fun blockSuccess(isBlocked: Boolean)
        fun blockFailed()
        fun saveListState()
        fun saveListStateSuccess()
        fun saveListStateError()
        fun listAlreadyFinalized()
        fun checkboxApproveOrRefuse(product: Product, position: Int, isListProduct: Boolean)
        fun onError()
        fun checkReleaseFromLoads(list: MutableList<Load>)
        fun openCheckerOrder(load: Load)
        fun showButtonFinishContainer()
        /**
         * Receives the row position together with its EditText, so the view knows which row was
         * typed into.
         */
        fun onItemTyped(position: Int, editText: EditText)
    }

    interface Presenter {
        fun getProductsOrderId(orderId: Int)
        fun getOrderProductsOrderId(orderId: Int)
        fun refusedOrder(orderId: Int, products: List<RefuseProductModel>)
        /**
         * Blocking an order sends the blind-conference errors along with its id.
         */
        fun orderBlock(orderId: Int, errors: List<BlindConferenceError>)
        fun orderAttempt(orderId: Int)
        fun saveListState(orderId: Int, progress: CheckingProgressModel, isListProduct: Boolean)
        fun finalizeConference(orderId: Int, isListProduct: Boolean)
        fun getLoadsToCheckRelease()
        fun associateLoadToUser(load: Load)
    }
}
