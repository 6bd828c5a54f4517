package br.com.galtedor.ui.assembler.assemblerOrdersMounted

import br.com.galtedor.models.OrderMounted
import br.com.galtedor.ui.base.BaseContract

/**
 * Pairs the mounted-orders screen with its presenter; the view receives exactly one of the three
 * outcomes per request.
 */
interface AssemblerOrdersMountedContract {

    interface View : BaseContract.View {
        fun listQtdOrdersMounted(orders: List<OrderMounted>)

        fun emptyOrders()

        fun onError()
    }

    interface Presenter {
        fun getQtdOrdersMounted()
        /**
         * Drops the requests still running, so that none calls back a closed screen.
         */
        fun onDestroy()
    }
}
