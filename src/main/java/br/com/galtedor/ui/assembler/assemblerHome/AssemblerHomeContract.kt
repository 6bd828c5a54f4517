/*
 * Defines the contract between the assembler home screen and its presenter. Presenter methods
 * start a request or a navigation step, and the presenter reports each outcome through a View
 * callback. For example, getOrders ends in listOrder, onError or userNotFoundDoLoginAgain,
 * setTokenOrder ends in tokenSuccessfullyAssociated or tokenInUse, and enterQueue ends in
 * enterQueueSuccess, enterQueueFailed or alreadyInQueue.
 */
package br.com.galtedor.ui.assembler.assemblerHome

import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.ui.base.BaseContract

interface AssemblerHomeContract {
    interface View: BaseContract.View {
        /**
         * orders is null when a successful response had no body.
         */
        fun listOrder(orders: List<Order>?)
        /**
         * sumArrivedItems is the value given to getProducts, passed back unchanged;
         * listNotListedProducts comes straight from the response and may be null.
         */
        fun listProducts(products: List<Product>, sumArrivedItems: Int?, listNotListedProducts: List<ProductNotListed>?)
        fun onItemClick(order: Order)
        fun openAssemblerHomeChangeUser(sumArrivedItems: Int)
        fun openAssemblerHomeActivity(palletType: String)
        fun openAssemblerHomeSequenceReseted(sumArrivedItems: Int)
        fun openAssemblerHomeUserNotAssociated()
        fun onAwaitItemClick(order: Order)
        fun tokenSuccessfullyAssociated(token: String?)
        fun tokenInUse()
        fun onError()
        fun changedToken()
        fun enterQueueSuccess()
        fun enterQueueFailed()
        fun alreadyInQueue(message: String)
        /**
         * palletType is not sent to the server; it is the caller's value echoed back so the view
         * can continue with the same pallet type after either outcome.
         */
        fun saveProgressSuccess(palletType: String)
        fun saveProgressFailed(palletType: String)
        fun userNotFoundDoLoginAgain()
    }

    interface Presenter {
        fun getOrders()
        fun getProducts(id: Int, sumArrivedItems: Int?)
        fun getOrdersReconnect()
        fun setTokenOrder(it: Order, token: String)
        fun openAssemblerHome(sumArrivedItems: Int)
        fun openAssemblerHomeUserUpdated(sumArrivedItems: Int)
        fun getOrdersRefusedService(palletType: String)
        fun enterQueue()
        fun openChangedToken()
        fun updateValidationStatusEasyService()
        fun saveProgress(orderId: Int, checkingProgressModel: CheckingProgressModel, palletType: String)
    }
}
