/*
 * Declares the two sides of the delivery list screen: the requests the activity makes to the
 * presenter, and the callbacks through which the presenter reports list, empty, error and finish
 * results.
 */
package br.com.galtedor.ui.driver.delivery.driverDeliveries

import android.content.Intent

import br.com.galtedor.models.driver.DriverDelivery
import br.com.galtedor.ui.base.BaseContract

interface DriverDeliveryContract {

    interface View : BaseContract.View {
        fun listDeliveries(listDelivery: List<DriverDelivery>)
        fun onEmptyDeliveries()
        fun onError()
        fun startDriverProductsActivity(mIntent: Intent)
        fun finishDeliverySuccess()
        fun finishDeliveryFailed()
    }

    interface Presenter {
        fun getDeliveriesDriver(loadId: Int)
        fun finishDelivery(loadId: Int)
    }
}
