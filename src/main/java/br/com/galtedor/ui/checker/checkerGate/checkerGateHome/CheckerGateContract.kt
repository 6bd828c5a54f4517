/*
 * Declares the calls between the gate load list and its presenter, which fetches loads and answers
 * through listLoads or onError.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateHome

import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseContract

interface CheckerGateContract {

    interface View : BaseContract.View {
        fun listLoads(loads: List<Load>)
        fun onError()
    }

    interface Presenter {
        fun getLoads(loadStepId: Int?)
        fun getLoadFiltered(loadStepId: Int?, query: String, filterType: String)
    }

}
