/*
 * Declares the two sides of the order-completion screen: the presenter fetches the load and sends
 * approvals or refusals, and the view receives the list and reports each result or error to the
 * user.
 */
package br.com.galtedor.ui.checker.checkerOrderComplete

import br.com.galtedor.models.Load
import br.com.galtedor.models.Order
import br.com.galtedor.models.RefuseProductModel
import br.com.galtedor.ui.base.BaseContract

interface CheckerOrderCompleteContract {

    interface Presenter {
        fun getOrders(loadId: Int)
        fun approveOrder(orderId: Int)
        /**
         * Sends the refusal as the history entry for the order, together with the list of product
         * errors.
         */
        fun refusedOrder(orderId: Int, refusedProducts: List<RefuseProductModel>)
    }

    interface View : BaseContract.View {
        fun listOrders(load: Load)
        fun onError()
        fun approveOrderFailed()
        fun approveOrderSuccess()
        fun listAlreadyFinalized()
        fun refusedFailed()
        fun refusedSuccess()
        fun onItemCheckedAccept(order: Order, view: android.view.View)
        /**
         * The position lets the refusal dialog refer back to the tapped row.
         */
        fun onItemCheckedReject(order: Order, view: android.view.View, position: Int)
    }
}
