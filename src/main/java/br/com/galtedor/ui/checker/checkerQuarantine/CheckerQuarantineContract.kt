/*
 * Declares the callbacks a quarantine check screen receives: loaded products, finish and
 * validation results, errors, and per-item accept or reject toggles by id.
 */
package br.com.galtedor.ui.checker.checkerQuarantine

import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseContract

interface CheckerQuarantineContract {

    interface View : BaseContract.View {

        fun onError()
        fun returnOrderProducts(products: List<Product>)
        fun finishSuccess()
        fun finishFailed()
        fun validateSuccess()

        fun onItemCheckedReject(id: Int, checked: Boolean)
        fun onItemCheckedAccept(id: Int, checked: Boolean)
    }

    interface Presenter {

    }
}
