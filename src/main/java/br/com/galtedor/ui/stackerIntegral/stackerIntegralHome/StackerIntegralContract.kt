/*
 * Declares the callbacks the stacker presenter and adapter use to drive the order screen: list
 * results, empty and error states, and the outcome of finishing an order.
 */
package br.com.galtedor.ui.stackerIntegral.stackerIntegralHome

import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseContract
import br.com.galtedor.ui.stackerIntegral.adapter.StackerIntegralAdapter

interface StackerIntegralContract {
    interface View : BaseContract.View  {
        fun emptyOrders()
        fun listOrders(orders: List<Order>)
        fun onError()
        fun finishOrderError()
        fun finishOrderSuccess()

        fun onItemCheckClick(
            order: Order,
            myHolder: StackerIntegralAdapter.IntegralViewHolder
        )

        fun showError(message: String)
        /**
         * The message may be null, in which case the view supplies its own default text.
         */
        fun listAlreadyFinalized(message: String?)
    }
}
