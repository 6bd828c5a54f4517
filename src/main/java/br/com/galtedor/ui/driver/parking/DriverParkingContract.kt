/*
 * Declares both sides of the parking screen: the view receives load lists, errors and parking
 * outcomes, and the presenter fetches loads and parks one by id.
 */
package br.com.galtedor.ui.driver.parking

import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseContract

interface DriverParkingContract {

    interface View : BaseContract.View {
        fun onError()
        fun listLoads(driverLoads: List<Load>, filtered: Boolean = false)
        fun parkSuccess()
        fun parkFailed()
    }

    interface Presenter {
        fun getLoads()
        fun parking(id: Int)
    }

}
