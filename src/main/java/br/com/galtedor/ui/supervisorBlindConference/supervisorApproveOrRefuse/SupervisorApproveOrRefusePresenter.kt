/*
 * Loads the order's blind-conference discrepancies for the supervisor and sends back either an
 * unblock or a refusal of that order, reporting every outcome to the view. The api field is filled
 * by the application component's inject call inside init, so it is usable only once construction
 * finishes. getProducts runs an RxJava stream held in subscriptions, fetched on the io scheduler
 * and delivered on the main thread. unblockOrder and refuseOrder use Retrofit enqueue callbacks
 * instead.
 */
package br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse

import android.app.Application
import android.content.Context
import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.RefuseProductModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SupervisorApproveOrRefusePresenter(context: Context, supervisorActivity: SupervisorApproveOrRefuseContract.View, applicationComponent: Application): SupervisorApproveOrRefuseContract.Presenter {

    private var view: SupervisorApproveOrRefuseContract.View
    private val context: Context
    private val subscriptions: CompositeDisposable
    @Inject
    lateinit var api: ApiService

    init {
        this.context = context
        this.view = supervisorActivity
        this.subscriptions = CompositeDisposable()
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getProducts(orderId: Int) {
        subscriptions.add(api.getProductsBlindConferenceErrors(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.blind_conference_errors.isNullOrEmpty()) {
                    view.emptyList()
                } else {
                    view.listProducts(response.blind_conference_errors, response.not_listed_products)
                }
            }, {
                view.onError()
            })
        )
    }

    override fun unblockOrder(orderId: Int) {
        api.unblockOrder(orderId).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.unblockFailed()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Only 200 and 201 count as success; any other status, including other 2xx codes,
                // is reported the same way as a network failure.
                when (response.code()) {
                    200,
                    201-> {
                        view.unblockSuccess()
                    }
                    else -> {
                        view.unblockFailed()
                    }
                }
            }
        })
    }

    override fun refuseOrder(orderId: Int, errors: List<RefuseProductModel>) {
        // The body nests as order_history, then history_type_id and order_errors. Rows that carry
        // an order_product_id are copied with product_id set to null, so they send only that id.
        // Rows without one, such as not-listed products added by the adapter, keep their
        // product_id.
        val body = hashMapOf<String, Map<String, Any>>("order_history" to hashMapOf("history_type_id" to 15, "order_errors" to errors.map {
            return@map if (it.order_product_id != null) {
                it.copy(product_id = null)
            } else it
        }))
        api.blindConferenceRefuse(orderId, body).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.refusedFailed()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Unlike unblockOrder, only 200 is success here, so a 201 reaches refusedFailed.
                when (response.code()) {
                    200 -> {
                        view.refusedSuccess()
                    }
                    else -> {
                        view.refusedFailed()
                    }
                }
            }
        })
    }
}
