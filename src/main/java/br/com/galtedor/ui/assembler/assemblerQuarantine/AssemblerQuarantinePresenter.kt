/*
 * Backs the quarantine assembly screen through ApiService, sending each result to the view.
 * Product lists come through RxJava on the io scheduler, are observed on the main thread and are
 * kept in a CompositeDisposable, while finalizeOrder uses a Retrofit callback. init fills the
 * injected api from the BaseApp component, so the Application must be a BaseApp. Supervisor login
 * stores the user in ApplicationSingleton, and returnErroLogin maps login errors to messages.
 */
package br.com.galtedor.ui.assembler.assemblerQuarantine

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

class AssemblerQuarantinePresenter (private val context: Context, private val view: AssemblerQuarantineContract.View, applicationComponent: Application): AssemblerQuarantineContract.Presenter{

    @Inject
    lateinit var api: ApiService

    private val subscriptions = CompositeDisposable()

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    /**
     * The order parameter is the id sent to getOrderProducts; on success the view gets both the
     * order products and the not-listed products from the same response.
     */
    override fun getOrderProducts(order: Int) {
        subscriptions.add(
                api.getOrderProducts(order)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ products ->
                            view.returnOrderProducts(products.order_products, products.not_listed_products)
                        }, {
                            view.onError()
                        }))
    }

    /**
     * The same Order object is handed to showDialogSortedProducts along with the sorted products
     * from the response.
     */
    override fun getSortedOrderProducts(order: Order) {
        subscriptions.add(api.getSortedOrderProducts(order.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ products ->
                    view.showDialogSortedProducts(order, products.sorted_order_products)
                    }, {
                    view.onError()
                }))
    }

    override fun finalizeOrder(order: Order) {
        // Builds the body {"order_history": {"order_id": id, "history_type_id": type}}.
        val historyType = HashMap<String, Map<String, Int>>()
        val history = HashMap<String, Int>()
        history["order_id"] = order.id
        // history type 17 for a refused order, 12 otherwise
        if (order.refused != null){
            if(order.refused!!){
                history["history_type_id"] = 17
            } else {
                history["history_type_id"] = 12
            }
        } else {
            history["history_type_id"] = 12
        }

        historyType["order_history"] = history
        // onResponse also runs for HTTP error codes, so only a successful status counts as
        // finalized.
        api.finalizeOrder(historyType).enqueue(object : Callback<Any?> {
            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                if (response.isSuccessful) {
                    view.finalizeOrderSuccess()
                } else {
                    view.finalizeOrderFailed()
                }
            }

            override fun onFailure(call: Call<Any?>, t: Throwable) {
                view.finalizeOrderFailed()
            }
        })
    }

    override fun supervisorLogin(username: String, password: String) {
        val credentials: HashMap<String, String> = HashMap()
        credentials["login"] = username
        // Unlike the barcode screen, this screen sends the password under the plain password key.
        credentials["password"] = password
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
     * Matches on the message text: "HTTP 401" or "HTTP 404" means invalid credentials, "failed to
     * connect" (checked in lower case) means the server was unreachable, and anything else gets a
     * generic error.
     */
    fun returnErroLogin(error: String){
        when {
            error.contains("HTTP 401") || error.contains("HTTP 404") -> {
                view.showError(context.getString(R.string.common_invalid_credentials))
            }
            error.toLowerCase().contains("failed to connect") -> {
                view.showError(context.getString(R.string.server_failed))
            }
            else -> {
                // A throwable with no message arrives as the string "null" and ends up here.
                view.showError(context.getString(R.string.error_has_occurred))
            }
        }
    }
}
