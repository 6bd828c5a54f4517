/*
 * Sets out the calls between the approve-or-refuse screen and its presenter. The presenter loads
 * products and then approves (unblocks) or refuses an order. The view receives the product lists,
 * button visibility, scroll requests and the result of each request.
 */
package br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse

import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.ui.base.BaseContract

interface SupervisorApproveOrRefuseContract {
    interface View : BaseContract.View {
        fun listProducts(list: List<Product>, notListed: List<ProductNotListed>?)
        fun onError()
        fun showButton(list: List<Product>)
        fun scrollToNext(position: Int)
        fun emptyList()
        fun unblockSuccess()
        fun unblockFailed()
        fun refusedFailed()
        fun refusedSuccess()
    }

    interface Presenter {
        fun getProducts(orderId: Int)
        /**
         * Refusal sends the order id with the collected per-product refusal entries.
         */
        fun refuseOrder(
            orderId: Int,
            products: List<RefuseProductModel>
        )

        fun unblockOrder(orderId: Int)
    }
}
