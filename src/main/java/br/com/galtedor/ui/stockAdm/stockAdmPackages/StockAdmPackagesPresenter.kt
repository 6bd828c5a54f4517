/*
 * Fetches package pages and name searches through the injected API on an IO thread and delivers
 * each result on the main thread to the view as a list, an empty state or an error. Package edits
 * are sent as a map of string fields, and success or failure is reported back to the view. As the
 * barcode scanner's result handler, it turns a scanned code into a name search and asks the view
 * to restore its main layout. The Rx requests are collected in one CompositeDisposable.
 */
package br.com.galtedor.ui.stockAdm.stockAdmPackages

import android.app.Application
import android.content.Context
import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Package
import br.com.galtedor.models.ResponsePackages
import com.google.zxing.Result
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import me.dm7.barcodescanner.zxing.ZXingScannerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StockAdmPackagesPresenter(private var context: Context,
                                stockAdmPackagesView: StockAdmPackagesContract.View,
                                applicationComponent: Application,
                                private val activity: StockAdmPackagesActivity) :
        StockAdmPackagesContract.Presenter, ZXingScannerView.ResultHandler {

    lateinit var api: ApiService
    private var view: StockAdmPackagesContract.View = stockAdmPackagesView
     private val subscriptions = CompositeDisposable()

    private var listPackages: List<Package>? = null
    private var myScanner: ZXingScannerView? = null
    private val RequestCameraPermissionID = 1001

    /**
     * Injection fills api here, so it is set before any request method can run.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getPackages(page: Int) {
        // Every page request asks for 15 packages; an empty first page goes to onEmptyPackages
        // rather than a list, an empty later page adds nothing.
        subscriptions.add(api.getPackagesPage(page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ packages: ResponsePackages ->
                    if (packages.packages.isEmpty() && page == 1) {
                        view.onEmptyPackages()
                    } else {
                        listPackages = packages.packages
                        view.listPackages(packages.packages)
                    }
                }, { throwable: Throwable ->
                    view.onError()
                }))
    }

    /**
     * Every search asks for up to 15 matches by name and passes them with reset set to true, so
     * they replace the shown list. A search with no match shows the empty state.
     */
    override fun getPackagesFiltered(value: String, handleResult: Boolean, clearList: Boolean) {
        subscriptions.add(api.getPackagesFilteredName(15, value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ packages: ResponsePackages ->
                    if (packages.packages.isEmpty()) {
                        view.onEmptyPackages()
                    } else {
                        view.listPackages(packages.packages, true)
                    }
                }, { throwable: Throwable ->
                    view.onError()
                }))
    }

    override fun updatePackage(aPackage: Package) {
        // Each of the five fields is converted to its string form and sent under its own key, and
        // the package id is passed separately.
        val updatePackage = hashMapOf(
                "ballast" to aPackage.ballast.toString(),
                "height" to aPackage.height.toString(),
                "weight" to aPackage.weight.toString(),
                "units_per_box" to aPackage.units_per_box.toString(),
                "full_pallet" to aPackage.full_pallet.toString()
        )

        // This uses a Retrofit callback rather than Rx, so it is not held in subscriptions; only a
        // successful HTTP status counts as success.
        api.updatePackageStockAdm(updatePackage, aPackage.id)
                .enqueue(object : Callback<Any> {
                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        view.failedUpdatePackage()
                    }

                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        if (response.isSuccessful) {
                            view.updateSucess()
                        } else {
                            view.failedUpdatePackage()
                        }
                    }

                })
    }

    /**
     * The method expects a non-null result, since the text is read through a non-null assertion.
     */
    override fun handleResult(rawResult: Result?) {
        // A non-empty barcode text is used as the search term, then any scanner held here is stopped
        // before the main layout returns.
        if (rawResult!!.text != null && rawResult.text.isNotEmpty()) {
            getPackagesFiltered(rawResult.text, true, true)
            myScanner?.stopCamera()
            view.changeViewScan(null)
        } else {
            // A blank scan reports failure but still restores the main layout, so the screen does
            // not stay on the scanner view.
            view.scanFailed()
            view.changeViewScan(null)
        }
    }
}
