/*
 * Defines the calls between the stacking screen and its presenter: the presenter loads or
 * finalizes, and the view shows each result.
 */
package br.com.galtedor.ui.lpOperator.lpOperatorStacking

import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseContract

interface LpOperatorStackingContract {
    interface View : BaseContract.View {
        fun listProducts(products: List<Product>)
        fun finalizeOrderFailed()
        fun finalizeOrderSucess()
        fun onError()
        fun emptyList()
    }

    interface Presenter {
        fun getProducts(order_id: Int)
        /**
         * Each outcome is reported back through finalizeOrderSucess or finalizeOrderFailed.
         */
        fun finalizeOrder(order: Order, isFirst: Boolean, vehicleChanged: Boolean)
    }
}
