/*
 * Defines the contract between the stock administration products screen and its presenter. Each
 * presenter call starts a product, package, lookup list, barcode scan or product update request.
 * Each request finishes by calling back one of the view's methods with a list, an empty signal, an
 * error or a scan result.
 */
package br.com.galtedor.ui.stockAdm.stockAdmProducts

import android.view.View
import br.com.galtedor.models.Fragility
import br.com.galtedor.models.Package
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductFamily
import br.com.galtedor.models.ProductGroup
import br.com.galtedor.models.ProductLines
import br.com.galtedor.ui.base.BaseContract

interface StockAdmProductsContract {
    interface View : BaseContract.View {
        /**
         * isFilter defaults to false; the presenter passes true only for results of a name or code
         * search, so the view can tell them apart from paged listings.
         */
        fun listProducts(listProducts: List<Product>, isFilter: Boolean = false)
        fun listPackages(listPackages: List<Package>)
        fun onEmptyProducts()
        fun onEmptyPackages()
        fun onError()
        fun listFragilities(listFragilities: List<Fragility>)
        fun listProductLines(listProductLines: List<ProductLines>)
        fun listProductFamilies(listProductFamilies: List<ProductFamily>)
        fun listProductGroups(listProductGroups: List<ProductGroup>)
        /**
         * v is the scanner layout to show, or null to dismiss it; barcode carries the scanned text
         * after a successful read and stays empty on cancel or failure.
         */
        fun changeViewScan(v: android.view.View?, barcode: String = "")
        fun scanFailed()
        fun updateSucess()
        fun updateFailed()
        fun onItemClickEdit(product: Product, listPackage: List<Package>)
    }

    interface Presenter {
        fun getProducts(page: Int)
        fun getPackages()
        fun getProductsFiltered(productNameCode: String, nextPage: Boolean = false)
        fun getFragilities()
        fun getProductLines()
        fun getProductFamilies()
        fun getProductGroups()
        fun scan()
        fun updateProduct(product: Product)
    }
}
