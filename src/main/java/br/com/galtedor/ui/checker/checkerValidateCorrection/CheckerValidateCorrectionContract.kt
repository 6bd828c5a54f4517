/*
 * Defines the calls between the order-validation screen and its presenter: the view asks the
 * presenter to load or claim orders, and the presenter answers through the View callbacks.
 */
package br.com.galtedor.ui.checker.checkerValidateCorrection

import br.com.galtedor.models.Order
import br.com.galtedor.ui.base.BaseContract

interface CheckerValidateCorrectionContract {
    interface View: BaseContract.View {
        fun listOrdersToValidate(orders: List<Order>, isSearch: Boolean)
        fun onError()
        fun ordersIsEmpty()
        fun onItemCardClick(order: Order)
        fun onErrorAssociateUser()
        fun orderAssociateSucess(order: Order)
    }

    interface Presenter {
        fun getOrdersToValidate()
        fun associateOrderToUser(order: Order, startReconfirmation: Boolean)
    }
}
