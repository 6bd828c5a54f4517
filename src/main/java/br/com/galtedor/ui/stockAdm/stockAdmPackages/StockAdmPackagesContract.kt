/*
 * Defines both sides of the package stock screen: the view callbacks a presenter fires for page,
 * search, update and scan outcomes, and the requests a view makes for pages, name filters and
 * package updates.
 */
package br.com.galtedor.ui.stockAdm.stockAdmPackages

import br.com.galtedor.models.Package
import br.com.galtedor.ui.base.BaseContract

interface StockAdmPackagesContract {
    interface View : BaseContract.View {
        fun listPackages(packages: List<Package>, reset: Boolean = false)
        fun onEmptyPackages()
        fun onError()
        fun scanFailed()
        fun failedUpdatePackage()
        fun updateSucess()
        fun changeViewScan(myScanner: android.view.View?)
    }

    interface Presenter {
        fun getPackages(page: Int)
        fun getPackagesFiltered(value: String, handleResult: Boolean, clearlist: Boolean)
        fun updatePackage(pack: Package)
    }
}
