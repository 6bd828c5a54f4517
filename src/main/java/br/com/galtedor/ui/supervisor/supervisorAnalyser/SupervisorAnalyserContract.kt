/*
 * Pairs the supervisor analysis screen with its presenter: the presenter loads an order's products
 * or quarantines an order, and reports back through the view callbacks.
 */
package br.com.galtedor.ui.supervisor.supervisorAnalyser

import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseContract

interface  SupervisorAnalyserContract{

    interface Presenter{
        fun getOrderProducts(id: Int)
        fun setOrderToQuarentine(order: Order)

    }

    interface View : BaseContract.View {
        fun listOrderProducts(list: MutableList<Product>)
        fun quarentineSuccess()
        fun onError()
    }



}
