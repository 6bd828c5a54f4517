/*
 * Pairs the screen's callbacks with the presenter's two requests: getOrderById ends in returnOrder
 * or getOrderFailed, and finalizeOrder ends in finalizeSuccess or onError.
 */
package br.com.galtedor.ui.assembler.assemblerAnalyse

import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseContract

class AssemblerAnalyseContract {

    interface View : BaseContract.View {
        fun onError()
        fun getOrderFailed()
        fun returnOrder(order: Order)
        fun finalizeSuccess()
    }

    interface Presenter {
        fun getOrderById(id: Long, refresh: Boolean)
        fun finalizeOrder(order: Order)
    }
}
