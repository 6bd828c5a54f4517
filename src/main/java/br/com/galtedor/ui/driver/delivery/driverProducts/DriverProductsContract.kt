/*
 * Defines how the products screen and its presenter talk: one request made with load id, delivery
 * sequence and client id, answered through one of three view callbacks.
 */
package br.com.galtedor.ui.driver.delivery.driverProducts

import br.com.galtedor.models.driver.DriverProduct
import br.com.galtedor.ui.base.BaseContract

interface DriverProductsContract {

    interface View : BaseContract.View {
        fun listProducts(list: List<DriverProduct>)
        fun onError()
        fun onEmptyProducts()
    }

    interface Presenter {
        fun getProducts(loadID : Int,deliverySequence : Int,clientID: Int)
    }
}
