/*
 * Pairs the setup screen with its presenter: the presenter stores a URL and reports it back
 * through onServerModificated.
 */
package br.com.galtedor.ui.setupServer

import br.com.galtedor.ui.base.BaseContract

class SetupServerContract {
    interface View: BaseContract.View {
        fun onServerModificated(urlServer: String)
    }

    interface Presenter {
        fun resetServer()
        fun saveServer(urlServer: String, barcode:Boolean,blindConference:Boolean,attempts:String)
    }
}
