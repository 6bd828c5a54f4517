/*
 * Defines the two sides of the product-checking screen. The presenter loads an order's products,
 * finalizes or refuses the order, saves checking progress and checks a supervisor's login. The
 * view receives each outcome through its own callback, such as success, failure, a server message
 * or an unauthorized supervisor.
 */
package br.com.galtedor.ui.assembler.assemblerProducts

import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.ui.base.BaseContract

interface AssemblerProductsContract {

    interface View : BaseContract.View {
        /**
         * notListedProducts may be null, and the presenter passes the server's value through
         * unchanged.
         */
        fun listProducts(products: List<Product>, notListedProducts: List<ProductNotListed>?)
        fun onItemChecked(product: Product, position: Int)
        fun showError(message: String)
        fun listAlreadyFinalized(message: String?)
        fun onError()
        fun confirmationApproved(approved: Boolean)
        fun clickPositiveButton()
        fun moreProducts(quantity: Int)
        fun finalizeOrderSuccess()
        fun finalizeOrderFailed()
        fun productCheckOk(position: Int)
        fun saveProgressSuccess()
        fun saveProgressFailed()
        fun supervisorLoginUnauthorized()
        fun onSuccessSupervisor()
        fun saveListProgress()
    }

    interface Presenter {
        fun getProducts(orderId: Int)
        /**
         * isRefused is nullable, and only true marks the order as refused. Both false and null
         * finalize it normally.
         */
        fun finalizeOrder(orderId: Int, isRefused: Boolean?)
        fun saveProgress(orderId: Int, checkingProgressModel: CheckingProgressModel)
        fun supervisorLogin(username: String, password: String)
    }
}
