/*
 * Pairs the checker home screen with a presenter that fetches all loads or filtered loads and
 * reports back with a list, an empty result or an error.
 */
package br.com.galtedor.ui.checker.checkerHome

import br.com.galtedor.models.Load
import br.com.galtedor.ui.base.BaseContract

interface CheckerHomeContract {
    interface View : BaseContract.View {
        fun onLoadClick(load: Load?)
        fun loadsEmpty()
        fun listLoads(loads: List<Load>)
        fun onError()
    }

    interface Presenter {
        fun getLoads()
        fun getLoadsFiltered(search :String, type : String)
    }
}
