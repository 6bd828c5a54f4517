/*
 * Declares the quarantine assembly screen's contract: the presenter fetches order products and
 * sorted products, finalizes an order and logs a supervisor in, and the view receives each result
 * or failure.
 */
package br.com.galtedor.ui.assembler.assemblerQuarantine

import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotListed
import br.com.galtedor.ui.base.BaseContract

interface AssemblerQuarantineContract {
    interface View: BaseContract.View {
        fun showDialogSortedProducts(order: Order, products: List<Product>)
        fun finalizeOrderSuccess()
        fun finalizeOrderFailed()
        fun onError()
        fun showError(error: String)
        fun onSuccessSupervisor()
        /**
         * notListedProducts is nullable and is passed through exactly as the response gives it.
         */
        fun returnOrderProducts(orderProducts: List<Product>, notListedProducts: List<ProductNotListed>?)
        fun onItemCheckedAccept(position: Int, check: Boolean)
    }

    interface Presenter {
        fun getOrderProducts(order: Int)
        fun getSortedOrderProducts(order: Order)
        fun finalizeOrder(order: Order)
        fun supervisorLogin(username: String, password: String)
    }
}
