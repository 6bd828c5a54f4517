/*
 * Declares the two sides of the load conference screen: Presenter lists the requests the screen
 * can make about loads and their orders, and View lists the callbacks that carry each result or
 * failure back to the screen.
 */
package br.com.galtedor.ui.checker.checkerOrder

import br.com.galtedor.models.HistoryModel
import br.com.galtedor.models.Load
import br.com.galtedor.models.Order
import br.com.galtedor.models.OrderError
import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseContract

interface CheckerOrderContract {


    interface View : BaseContract.View {
        fun returnLoadOrders(orders: Load)
        fun onError()
        fun releaseFailed(error: String)
        /**
         * nextStatus is -1 when the release response carries none, and statusCustom is the server
         * message, which may be null.
         */
        fun releaseSuccess(nextStatus: Int, statusCustom: String?)
        fun startOrderSuccess()
        fun startOrderFailed()
        fun showDialogDetailOrderComplete(orders: Load)
        fun showDialogOrderDetail(load: Load, order: Order, orderProducts: List<Product>)
        fun showDialogHistory(orderHistories: List<HistoryModel>)
        fun checkReleaseFromLoads(loads: List<Load>)
        fun orderError(orderError: OrderError)
        fun containsDivergentProducts(orderProducts: List<Product>)
        fun noContainsDivergentProducts()
        fun openCheckerOrder(load: Load)
        fun errorDivergentProducts()
        fun orderInUse()
        fun onItemClick(orders: Order)
        fun numberInUse()
        fun insertNumberSucess()
        fun responsibleSuccess()

    }

    interface Presenter  {
        fun getLoadById(loadId: Int)
        fun startConference(orderId: Int)
        /**
         * An order whose id is 0 stands for the load's complete pallet orders and is answered
         * through showDialogDetailOrderComplete instead of showDialogOrderDetail.
         */
        fun getOrderProducts(load: Load, order: Order)
        fun getOrderHistories(id: Int)
        fun getLoadsToCheckRelease()
        fun getError(id: Int)
        fun getDivergentProducts(id: Int)
        fun insertVehicleNumber(load: Load, number: String)
        fun associateLoadToUser(load: Load)
        fun putUserResponsibleLoad(loadId: Int)

        /**
         * With ordersQuantity left null an empty body is sent; once it is given, the other four
         * values must also be non-null.
         */
        fun releaseLoad(loadId: Int, ordersQuantity: Int? = null,  platesQuantity: Int? = null,  packagesQuantity: Int? = null,  foodPackagesQuantity: Int? = null, sealCode: String? = null)
    }

}
