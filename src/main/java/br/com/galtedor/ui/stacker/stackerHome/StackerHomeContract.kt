package br.com.galtedor.ui.stacker.stackerHome

import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseContract

interface StackerHomeContract {

    /**
     * The view side, called back on the main thread with the results of load queries.
     */
    interface View : BaseContract.View{
        fun listLoads(listLoads: List<Load>)
        fun onEmptyLoads()
        fun onError()
        fun stopConstantRefresh()
        fun startVehicleLoadActivity()
    }

    interface Presenter {
        fun getLoads()
        fun getLoadFiltered(text: String, filterType: String)
        /**
         * Should stop polling before opening the chosen load, so that no refresh runs during the
         * switch.
         */
        fun onItemClicked(load: Load)
        /**
         * Drops the requests still running, so that none calls back a closed screen.
         */
        fun onDestroy()
    }
}
