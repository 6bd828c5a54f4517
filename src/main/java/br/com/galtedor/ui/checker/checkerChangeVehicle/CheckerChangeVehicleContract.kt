/*
 * Pairs the requests the activity sends to the presenter with the callbacks the presenter uses to
 * report results. Each View callback is one possible outcome of those requests.
 */
package br.com.galtedor.ui.checker.checkerChangeVehicle

import br.com.galtedor.models.VehicleData
import br.com.galtedor.ui.base.BaseContract

interface CheckerChangeVehicleContract {

    /**
     * Provides necessary methods to the View
     */
    interface Presenter {
        fun getVehicles(searchParameter: String)
        fun updateVehicleFromLoad(loadId: Int, vehicleId: Int)
    }

    interface View : BaseContract.View {
        fun listVehicles(list: List<VehicleData>)
        fun vehicleIsEmpty()
        fun onError()
        fun changeSuccess()
        fun changeFailed()
    }
}
