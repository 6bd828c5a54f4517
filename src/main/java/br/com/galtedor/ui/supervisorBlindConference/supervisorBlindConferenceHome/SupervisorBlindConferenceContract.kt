package br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome

import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseContract

/**
 * Screen contract: the presenter reports each fetch as either listOrders with a non-empty list,
 * emptyList, or onError.
 */
interface SupervisorBlindConferenceContract {
    interface View : BaseContract.View{
        fun listOrders(list: List<Order>)
        fun onError()
        fun emptyList()
        fun clickCardItem(order: Order)
    }

    interface Presenter {
        fun getOrdersFiltered(text: String, filterType: String)
        /**
         * Drops the requests still running, so that none calls back a closed screen.
         */
        fun onDestroy()
    }
}
