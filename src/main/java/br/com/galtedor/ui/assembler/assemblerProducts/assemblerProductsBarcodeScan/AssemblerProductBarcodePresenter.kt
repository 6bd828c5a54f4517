/*
 * Backs the barcode-scan assembly screen by calling ApiService and turning each outcome into a
 * call on the view. Products and supervisor login go through RxJava: they are subscribed on the io
 * scheduler, observed on the Android main thread, and held in one CompositeDisposable. Order
 * lookup and finalization use Retrofit callbacks instead. The api field is filled by the
 * application component in init, so the Application passed in must be a BaseApp, and no request
 * may run before construction ends. A successful supervisor login is stored in
 * ApplicationSingleton before the view is told.
 */
package br.com.galtedor.ui.assembler.assemblerProducts.assemblerProductsBarcodeScan

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.R
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Order
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssemblerProductBarcodePresenter(private val context: Context, private val view: AssemblerProductBarcodeContract.View, applicationComponent: Application): AssemblerProductBarcodeContract.Presenter{

    @Inject
    lateinit var api: ApiService

    /**
     * Collects the Rx subscriptions from getProducts and supervisorLogin; requests made through
     * enqueue are not added here.
     */
    private val subscriptions = CompositeDisposable()

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getProducts(id: Int) {
        subscriptions.add(
                api.getSortedOrderProducts(id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ products ->
                            view.listProducts(products.sorted_order_products)
                        }, {
                            // Any error, whether network or HTTP, ends in onError with no detail
                            // passed on.
                            view.onError()
                        }))
    }

    override fun supervisorLogin(username: String, password: String) {
        val credentials: HashMap<String, String> = HashMap()
        credentials["login"] = username
        // The password is sent under the admin_password key.
        credentials["admin_password"] = password
        subscriptions.add(api.userLogin(credentials)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    ApplicationSingleton.supervisor = user
                    view.onSuccessSupervisor()
                }, { e ->
                    returnErroLogin(e.message.toString())
                }))
    }

    /**
     * Maps a login error message to a string resource: "HTTP 401" or "HTTP 404" means bad
     * credentials, and "failed to connect" in any letter case means the server was not reached, so
     * "Failed to connect to host" takes the second branch.
     */
    fun returnErroLogin(error: String){
        when {
            error.contains("HTTP 401") || error.contains("HTTP 404") -> {
                view.showError(context.getString(R.string.common_invalid_credentials))
            }
            error.toLowerCase().contains("failed to connect") -> {
                view.showError(context.getString(R.string.assembler_product_barcode_server_communication_failed))
            }
        }
    }

    override fun getOrderById(id: Long) {
        api.getOrderById(id).enqueue(object : Callback<Order> {
            override fun onResponse(call: Call<Order>, response: Response<Order>) {
                // A non-2xx response has a null body, so it is reported through onError.
                val order = response.body()
                if (response.isSuccessful && order != null) view.listOrderById(order) else view.onError()
            }

            override fun onFailure(call: Call<Order>, t: Throwable) {
                view.onError()
            }
        })
    }

    /**
     * Both flags travel as a boolean map in the update body; onResponse also fires on HTTP error
     * codes, so the status is checked before reporting success.
     */
    override fun finalizeOrder(order: Order, success: Boolean, mounted: Boolean) {
        val params = HashMap<String, Boolean>()
        params["success"] = success
        params["mounted"] = mounted
        // The order is identified by order.id, and the body is {"success": success, "mounted":
        // mounted}.
        api.updateOrder(order.id, params).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.isSuccessful) view.finalizeOrderSuccess() else view.finalizeOrderFailed()
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.finalizeOrderFailed()
            }
        })
    }
}
