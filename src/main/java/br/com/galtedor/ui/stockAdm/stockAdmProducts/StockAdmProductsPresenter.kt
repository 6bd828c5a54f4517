/*
 * Drives the stock administration products screen by calling the injected ApiService and reporting
 * outcomes back to the view. Rx requests run on an IO thread, deliver on the main thread and are
 * collected in one CompositeDisposable, while the product update uses a Retrofit callback instead.
 * searchText links paging and searching: getProducts clears it and getProductsFiltered skips a
 * query equal to it. The scan path inflates a scanner layout, hands it to the view and returns
 * through handleResult, because this class registers itself as the scanner's result handler.
 */
package br.com.galtedor.ui.stockAdm.stockAdmProducts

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
import javax.inject.Inject
import me.dm7.barcodescanner.zxing.ZXingScannerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StockAdmProductsPresenter(
    context: Context,
    stockAdmProductsView: StockAdmProductsContract.View,
    applicationComponent: Application,
    activity: StockAdmProductsActivity
) : StockAdmProductsContract.Presenter, ZXingScannerView.ResultHandler {

    private val view: StockAdmProductsContract.View = stockAdmProductsView
    /**
     * Filled by the application component in init; every request method relies on it being set
     * there.
     */
    @Inject
    lateinit var api: ApiService
    private val subscriptions = CompositeDisposable()
    private val context = context
    private var viewScan: android.view.View? = null
    private var myScanner: ZXingScannerView? = null
    private val activity = activity
    /**
     * Request code passed to the permission helper when scan asks for camera access.
     */
    private val RequestCameraPermissionID = 1001
    /**
     * Last search text the server answered; getProductsFiltered compares against it to skip
     * repeated queries, and getProducts clears it so the same text can be searched again after
     * paging.
     */
    private var searchText = ""

    private var listProducts : List<Product>? = null

    init {
        // The cast requires the Application passed in to be a BaseApp; any other Application
        // throws ClassCastException during construction.
        val component = (applicationComponent as BaseApp).applicationComponent
        component.inject(this)
    }

    /**
     * Pages are fetched 15 products at a time. An empty first page reports onEmptyProducts and
     * keeps the last non-empty list cached; an empty later page is listed and adds nothing.
     */
    override fun getProducts(pagination: Int) {
        searchText = ""
        subscriptions.add(
            api.getProductsStockAdm(pagination, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it.products.isEmpty() && pagination == 1) {
                            view.onEmptyProducts()
                        } else {
                            listProducts = it.products
                            view.listProducts(it.products)
                        }
                    },
                    { view.onError() }
                )
        )
    }

    override fun getPackages() {
        subscriptions.add(
            api.getPackagesStockAdm()
            .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // An empty package list is signalled separately, so listPackages only ever
                        // receives a non-empty list; a failed request shares onError with product
                        // loading.
                        if (it.packages.isEmpty()) {
                            view.onEmptyPackages()
                        } else {
                            view.listPackages(it.packages)
                        }
                    },
                    { view.onError() }
                )
        )
    }

    /**
     * Requires product.id to be non-null; the !! on it throws before any request is sent.
     */
    override fun updateProduct(product: Product) {
        // Unset optional ids are sent as null values, while name, address, ean and integration_id
        // always go through toString, so a null in one of them is sent as the text "null".
        val body = hashMapOf(
            "package_id" to product.package_id?.toString(),
            "fragility_id" to product.fragility_id?.toString(),
            "product_line_id" to product.product_line_id?.toString(),
            "product_family_id" to product.product_family_id?.toString(),
            "product_group_id" to product.product_group_id?.toString(),
            "name" to product.name.toString(),
            "address" to product.address.toString(),
            "ean" to product.ean.toString(),
            "integration_id" to product.integration_id.toString()
            );
        // Error status codes, network failures and conversion failures call updateFailed.
        api.updatePackageProductStockAdm(body, product.id!!)
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view.updateFailed()
                }
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    if (response.isSuccessful) {
                        view.updateSucess()
                    } else {
                        view.updateFailed()
                    }
                }
            })
    }

    override fun getProductsFiltered(productNameCode: String, nextPage: Boolean) {
        // Example: searching "abc" twice in a row sends one request, because the second call finds
        // searchText already equal to "abc". searchText is set only on success, so a failed query
        // can be sent again.
        if (productNameCode != searchText) {
            subscriptions.add(
                api.getProductsStockAdmFilteredName(15, productNameCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            searchText = productNameCode
                            // Unlike getProducts, any empty search result reports onEmptyProducts,
                            // since a search has no page number to check.
                            if (it.products.isEmpty()) {
                                view.onEmptyProducts()
                            } else {
                                listProducts = it.products
                                view.listProducts(it.products, true)
                            }
                        },
                        { view.onError() }
                    )
            )
        }
    }

    /**
     * Lookup lists never reach onError: a missing field in the response and a failed request both
     * give the view an empty list. The same holds for product lines, families and groups below.
     */
    override fun getFragilities() {
        subscriptions.add(
            api.getFragilities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { view.listFragilities(it.fragilities ?: emptyList()) },
                    { view.listFragilities(emptyList()) }
                )
        )
    }

    override fun getProductLines() {
        subscriptions.add(
            api.getProductLines()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { view.listProductLines(it.product_lines ?: emptyList()) },
                    { view.listProductLines(emptyList()) }
                )
        )
    }

    override fun getProductFamilies() {
        subscriptions.add(
            api.getProductFamilies()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { view.listProductFamilies(it.product_families ?: emptyList()) },
                    { view.listProductFamilies(emptyList()) }
                )
        )
    }

    override fun getProductGroups() {
        subscriptions.add(
            api.getProductGroups()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { view.listProductGroups(it.product_groups ?: emptyList()) },
                    { view.listProductGroups(emptyList()) }
                )
        )
    }

    override fun scan() {
        // Nothing is built or shown unless requestPermission returns true for the camera
        // permission.
        val permission = Permission()
        if (permission.requestPermission(activity, Manifest.permission.CAMERA, RequestCameraPermissionID, context.resources.getString(
                R.string.camera_permission))) {
            viewScan = View.inflate(context, R.layout.view_layout_scanner_barcode, null)
            val vBarcode = viewScan!!.findViewById<RelativeLayout>(R.id.rlContainerBarcode)
            // Cancel stops the camera and dismisses the layout with an empty barcode.
            viewScan!!.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
                myScanner!!.stopCamera()
                view.changeViewScan(null)
            }
            myScanner = ZXingScannerView(context)
            vBarcode.addView(myScanner)
            // Registering this presenter as the result handler routes each decoded barcode to
            // handleResult.
            myScanner!!.setResultHandler(this)
            // Camera id 0 is passed explicitly to startCamera.
            myScanner!!.startCamera(0)
            // The view receives the fully built layout only after the camera has started.
            view.changeViewScan(viewScan)
        }
    }

    override fun handleResult(result: Result?) {
        // result must be non-null, since the !! throws otherwise. A decoded text such as
        // "7891234567890" stops the camera and goes to the view; empty or missing text reports
        // scanFailed, then dismisses the scanner with an empty barcode.
        if (result!!.text != null && result.text.isNotEmpty()) {
            myScanner!!.stopCamera()
            view.changeViewScan(null, result.text)
        } else {
            view.scanFailed();
            view.changeViewScan(null)
        }
    }

}
