/*
 * Connects the driver home screen to its presenter: getLoads fetches loads, and the View learns
 * the outcome through listLoads, onEmptyLoads or onError.
 */
package br.com.galtedor.ui.driver.delivery.driverHome

import android.content.Intent
import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseContract

interface DriverContract {
    interface View : BaseContract.View {
        fun listLoads(driverLoads: List<Load>)
        fun onEmptyLoads()
        fun onError()
        fun startDriverDeliveryActivity(i: Intent)
    }

    interface Presenter{
        fun getLoads()

    }

}
