/*
 * Presenter for a stock screen that loads pages of products with their assembly sequence and
 * address, searches them by name, saves edits and runs a barcode scanner. List and search requests
 * run through RxJava on the io scheduler, deliver results on the main thread and are held in one
 * CompositeDisposable. Updates use an enqueued Retrofit call instead. Every outcome goes back
 * through the contract View. textSearch is shared by both list loads: a page load clears it and a
 * successful search sets it.
 */
package br.com.galtedor.ui.stockAdm.stockAdmLocationProduct

import android.Manifest
import android.app.Application
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import br.com.galtedor.BaseApp
import br.com.galtedor.R
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Product
import br.com.galtedor.utils.Permission
import com.google.zxing.Result
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import me.dm7.barcodescanner.zxing.ZXingScannerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.inject.Inject

class StockAdmLocationProductPresenter(
    private val context: Context,
    stockAdmLocationProductView: StockAdmLocationProductContract.View,
    applicationComponent: Application,
    private val activity: StockAdmLocationProductActivity
) : StockAdmLocationProductContract.Presenter, ZXingScannerView.ResultHandler {

    @Inject
    lateinit var api: ApiService

    private val subscriptions = CompositeDisposable()
    private val view: StockAdmLocationProductContract.View = stockAdmLocationProductView
    private var listProducts: List<Product>? = null
    private val RequestCameraPermissionID = 1001
    private var myScanner: ZXingScannerView? = null
    private var viewScan: View? = null
    private var textSearch: String = ""

    /**
     * Fills the api field, so it must run before any request; the Application passed in must be a
     * BaseApp or the cast throws ClassCastException.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    /**
     * Asks for page `page` with 15 items per page.
     */
    override fun getLocationProducts(page: Int) {
        subscriptions.add(
            api.getProductsLocationStockAdm(page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ products ->
                    textSearch = ""
                    // Only an empty first page counts as "no products"; an empty later page is
                    // passed on as an empty list.
                    if (products.products.isEmpty() && page == 1) {
                        view.onEmptyProducts()
                    } else {
                        listProducts = products.products
                        view.listProductsLocation(listProducts ?: emptyList())
                    }
                }, {
                    view.onError()
                }))
    }

    override fun getLocationProductsFiltered(text: String, newSearch: Boolean) {
        // No request is sent when the text matches the last successful search. Because textSearch
        // is set only on success, a failed search can be retried with the same text. An empty text
        // sends nothing right after a page load, since that load left textSearch empty.
        if (text != this.textSearch) {
            subscriptions
                .add(api.getProductsLocationFilteredName(quantity = 15, name = text)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ products ->
                        this.textSearch = text
                        if (products.products.isEmpty()) {
                            view.onEmptyProducts()
                        } else {
                            listProducts = products.products
                            // Filtered results are passed with reset = true whatever the
                            // caller passed, so the list is replaced rather than appended to.
                            view.listProductsLocation(listProducts ?: emptyList(), reset = true)
                        }
                    }, {
                        view.onError()
                    })
                )
        }
    }

    /**
     * address!! throws if the product has no address. A null id becomes path id 0 and the body
     * value "null". Example: id 42, sequence 7, address "A1" gives path 42 and body {id: "42",
     * assembly_sequence: "7", address: "A1"}.
     */
    override fun updateLocationProduct(product: Product) {
        val address = product.address!!

        val bodyUpdateProduct = HashMap<String, String>()
        bodyUpdateProduct["id"] = product.id.toString()
        bodyUpdateProduct["assembly_sequence"] = product.assembly_sequence.toString()
        bodyUpdateProduct["address"] = address
        val updateProductCall = api.updateLocationProductStockAdm(
            product.id?.toInt() ?: 0, bodyUpdateProduct
        )

        updateProductCall
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view.updateFailed()
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Only 200 and 201 count as success, so a 204 is reported through
                    // updateFailed.
                    if (response.code() == 200 || response.code() == 201) {
                        view.updateSucess()
                    } else {
                        view.updateFailed()
                    }
                }
            })
    }

    override fun scan() {
        val permission = Permission()
        // Nothing opens unless requestPermission returns true.
        if (permission.requestPermission(
                this.activity,
                Manifest.permission.CAMERA,
                RequestCameraPermissionID,
                context.resources.getString(R.string.camera_permission)
            )
        ) {
            // The overlay is inflated each time scan runs; its close button stops the camera and
            // clears the overlay through changeViewScan(null).
            viewScan = View.inflate(context, R.layout.view_layout_scanner_location_product, null)
            val layoutScan = viewScan!!.findViewById<RelativeLayout>(R.id.frameScanner)
            val btClose = viewScan!!.findViewById<Button>(R.id.btFecharCamera)
            btClose.setOnClickListener {
                myScanner!!.stopCamera()
                view.changeViewScan(null)
            }

            myScanner = ZXingScannerView(context)
            layoutScan.addView(myScanner)
            // Registering this presenter routes decoded codes to handleResult.
            myScanner!!.setResultHandler(this)
            myScanner!!.startCamera(0)
            view.changeViewScan(viewScan!!)
        }
    }

    /**
     * rawResult!! throws on a null result. With decoded text, the camera stops and the text goes
     * to the view with the cleared overlay. With empty text, scanFailed is reported and the
     * overlay is cleared without calling stopCamera.
     */
    override fun handleResult(rawResult: Result?) {
        if (!rawResult!!.text.isNullOrEmpty()) {
            myScanner!!.stopCamera()
            view.changeViewScan(null, rawResult.text)
        } else {
            view.scanFailed()
            view.changeViewScan(null)
        }
    }
}
