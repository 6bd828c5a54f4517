/*
 * Lists the callbacks through which the presenter reports product loading and order confirmation
 * results back to the supervisor screen.
 */
package br.com.galtedor.ui.supervisor.supervisorValidate

import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseContract

interface SupervisorValidateContract {
    interface View : BaseContract.View {


        fun validadeSuccess()
        fun validadeFailed()
        fun listProducts(products: List<Product>)
        fun onError()
    }
}
