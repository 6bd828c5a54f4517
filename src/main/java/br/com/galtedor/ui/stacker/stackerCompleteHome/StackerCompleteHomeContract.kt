/*
 * Pairs the order-completion screen's result callbacks (View) with the requests its activity makes
 * (Presenter). Loading ends in listOrders, onEmptyOrders or onError, and checking an item leads
 * through associateOrderToUser to a success or failure callback, then loadOrder.
 */
package br.com.galtedor.ui.stacker.stackerCompleteHome

import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseContract
import br.com.galtedor.ui.stacker.stackerCompleteHome.adapters.StackerCompleteAdapter.OrdersViewHolder

interface StackerCompleteHomeContract {

    interface View : BaseContract.View {
        fun listOrders(orders: MutableList<Order>)
        fun onEmptyOrders()
        fun onItemChecked(order: Order, holder: OrdersViewHolder)
        fun associateOrderSucess()
        fun failedFinalizeOrder()
        fun associateOrderFailed()
        fun stackingCompleted()
        fun onError()
    }

    interface Presenter {
        fun getOrdersFiltered(number: String)
        fun getOrders()
        fun associateOrderToUser(order: Order, mockMode: Boolean)
        fun loadOrder(order: Order, associate: Boolean)
    }
}
