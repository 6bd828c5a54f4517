/*
 * Defines the two-way contract between the location-product screen and its presenter: the
 * presenter scans, loads, filters and updates products, and reports the outcome through the View
 * callbacks.
 */
package br.com.galtedor.ui.stockAdm.stockAdmLocationProduct

import br.com.galtedor.models.Product
import br.com.galtedor.ui.base.BaseContract

interface StockAdmLocationProductContract{

    interface View: BaseContract.View {
        fun listProductsLocation(products: List<Product>, reset: Boolean = false)
        fun returnLastLocation(): Int
        fun onEmptyProducts()
        fun onError()
        fun scanFailed()
        fun changeViewScan(view: android.view.View?, textSearch: String = "")
        fun updateSucess()
        fun updateFailed()
    }

    interface Presenter{
        fun scan()
        /**
         * With reset false the view updates an existing adapter rather than rebuilding it.
         */
        fun getLocationProductsFiltered(search: String, reset: Boolean = false)
        fun getLocationProducts(page: Int)
        fun updateLocationProduct(product: Product)

    }
}
