/*
 * Pairs the view callbacks for the pause outcome with the presenter action that pauses an order.
 */
package br.com.galtedor.ui.supervisor.supervisorHome

import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseContract

interface SupervisorHomeContract {
    interface View : BaseContract.View {
        fun pausedOrderSuccess()
        fun onError()
    }
    interface Presenter {
        fun pausedOrder(order: Order)
    }
}
