/*
 * Declares the view and presenter sides of the barcode-scan assembly screen: the presenter loads
 * products, orders and supervisor logins, and reports each result back through a view callback.
 */
package br.com.galtedor.ui.assembler.assemblerProducts.assemblerProductsBarcodeScan

import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseContract

interface AssemblerProductBarcodeContract {
    interface View : BaseContract.View {
        fun listProducts(products: List<Product>)
        fun onError()
        fun showError(error: String)
        fun onSuccessSupervisor()
        fun listOrderById(order: Order)
        fun finalizeOrderSuccess()
        fun finalizeOrderFailed()
    }

    interface Presenter {
        fun getProducts(id: Int)
        fun supervisorLogin(username: String, password: String)
        fun getOrderById(id: Long)
        /**
         * Both flags are sent as given, and the view hears only finalizeOrderSuccess or
         * finalizeOrderFailed.
         */
        fun finalizeOrder(order: Order, success: Boolean, mounted: Boolean)
    }
}
