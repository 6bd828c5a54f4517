/*
 * Defines both sides of the stacker vehicle-load screen. The presenter loads a load's orders and
 * finalizes an order. It reports each result back through the view's list, finalize and error
 * callbacks.
 */
package br.com.galtedor.ui.stacker.stackerVehicleLoad

import br.com.galtedor.models.Load
import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseContract
import br.com.galtedor.ui.stacker.stackerVehicleLoad.adapters.StackerVehicleLoadAdapter

interface StackerVehicleLoadContract {

    interface View : BaseContract.View {
        fun listVehicleLoad(loadOrders: Load)

        /**
         * The adapter's holder comes along with the order, so the view can tell which card the
         * finalize request belongs to.
         */
        fun callFinalizeOrder(order: Order, holder: StackerVehicleLoadAdapter.OrderViewHolder)

        fun finalizeOrder()

        fun onErrorFinalizeOrder()

        fun onErrorLoad()
    }

    interface Presenter {
        fun getOrders(orderId: Int)

        fun finalizeOrder(orderId: Int)
    }
}
