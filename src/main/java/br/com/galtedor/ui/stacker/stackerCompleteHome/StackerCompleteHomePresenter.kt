/*
 * Loads the stacker-complete order list, either all of it or the part for one vehicle, and reports
 * the result to the view. It also sends order updates that assign an order to the user or mark it
 * loaded. List reads go through RxJava: the request runs on the io scheduler, the result arrives
 * on the Android main thread, and each subscription is kept in a shared CompositeDisposable.
 * Updates use Retrofit's enqueue callbacks instead. In each path, the outcome reaches the view as
 * exactly one of its callbacks.
 */
package br.com.galtedor.ui.stacker.stackerCompleteHome

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Order

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StackerCompleteHomePresenter(private val context: Context, private var view: StackerCompleteHomeContract.View, private var application: Application): StackerCompleteHomeContract.Presenter {
    private val subscriptions = CompositeDisposable()

    @Inject
    lateinit var api: ApiService

    /**
     * api is lateinit, so it must be injected here before any method runs; the Application passed
     * in must be a BaseApp or the cast throws.
     */
    init {
        (application as BaseApp).applicationComponent.inject(this)
    }

    override fun getOrders() {
        subscriptions.add(
            api.getOrdersStackerComplete()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty result goes to onEmptyOrders, not to listOrders with an empty list;
                    // a non-empty one is copied into a mutable list.
                    if (it.isEmpty()) {
                        view.onEmptyOrders()
                    } else {
                        view.listOrders(it.toMutableList())
                    }
                },{ view.onError() })
        )
    }

    /**
     * Same flow as getOrders, against the endpoint that takes a vehicle identifier.
     */
    override fun getOrdersFiltered(vehicle: String) {
        subscriptions.add(
            api.getOrdersVehicle(vehicle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isEmpty()) {
                        view.onEmptyOrders()
                    } else {
                        view.listOrders(it.toMutableList())
                    }
                },{ view.onError() })
        )
    }

    override fun associateOrderToUser(order: Order, isReconfirmation : Boolean) {
        // The body carries exactly one flag, e.g. isReconfirmation false sends {"associate": true}
        // and true sends {"start_reconfirmation": true}.
        val data: HashMap<String, Boolean> = HashMap()
        if(isReconfirmation)
            data.put("start_reconfirmation", true)
        else
            data.put("associate", true)
        api.updateOrder(order.id, data)
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    // Failures whose message contains "422" go to associateOrderFailed; any other
                    // failure goes to onError.
                    if (t.message?.contains("422") == true) {
                        view.associateOrderFailed()
                    } else {
                        view.onError()
                    }
                }

                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>
                ) {
                    // Retrofit hands HTTP errors to onResponse: 422 means another user has the order.
                    if (response.code() == 422) view.associateOrderFailed() else if (!response.isSuccessful) view.onError() else view.associateOrderSucess()
                }
            })
    }

    override fun loadOrder(order: Order, isPalletized : Boolean) {
        // The local order is marked loaded before the request is sent and is not reset if the
        // update fails.
        order.loaded = true
        val data: HashMap<String, Boolean> = HashMap()
        data.put("success", true)
        data.put("loaded", true)
        // success and loaded are always sent; mounted is added only for palletized loads, so
        // isPalletized true sends three keys.
        if(isPalletized)
            data.put("mounted", true)
        api.updateOrder(order.id, data)
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view.failedFinalizeOrder()
                }

                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>
                ) {
                    // A network failure and a non-2xx response both end in failedFinalizeOrder;
                    // only a 2xx reports stackingCompleted.
                    if (!response.isSuccessful) view.failedFinalizeOrder() else view.stackingCompleted()
                }
            })
    }
}
