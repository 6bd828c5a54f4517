/*
 * Declares the two sides of the order-list screen. The Presenter fetches all or filtered orders,
 * associates an order with the user and sets its token. It reports back through View callbacks for
 * the order list, empty results, association outcome, a token already in use and errors.
 */
package br.com.galtedor.ui.lpOperator.lpOperatorHome

import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseContract

interface LpOperatorHomeContract {

    interface View : BaseContract.View {

        fun listOrders(orders: MutableList<Order>)

        fun emptyOrders()

        fun associateOrderSucess(order: Order)

        fun associateOrderFailed()

        fun callMountingOrder(order: Order)

        fun onError()

        fun updateOrderFailed()

        fun tokenInUse()

        fun showLoading()
    }

    interface Presenter {
        fun getOrders()

        fun getOrdersFiltered(filter: String)

        fun associateOrderToUser(order: Order, confirm: Boolean)

        fun updateOrderToken(order: Order, token: String)

    }
}
