/*
 * Loads the orders of a load and finalizes an order, sending every outcome back to the view.
 * getOrders runs an RxJava chain, while finalizeOrder uses a Retrofit enqueue callback. Both first
 * check the logged-in user's isMock flag. For a mock user they answer the view directly without
 * calling the API. The api field is filled by injection in init, so it is ready once construction
 * ends.
 */
package br.com.galtedor.ui.stacker.stackerVehicleLoad

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.Mock

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StackerVehicleLoadPresenter(
    private val context: Context,
    private val view: StackerVehicleLoadContract.View,
    private val application: Application
) : StackerVehicleLoadContract.Presenter {
    @Inject
    lateinit var api: ApiService
    private val subscriptions = CompositeDisposable()

    init {
        (application as BaseApp).applicationComponent.inject(this)
    }

    override fun getOrders(orderId: Int) {
        // Nothing is loaded while no user is logged in
        ApplicationSingleton.user?.let { user ->
            when {
                // For a mock user the list comes from Mock data and orderId is ignored.
                user.isMock -> view.listVehicleLoad(Mock.getLoadOrders().load)
                else -> {
                    // The request runs on the io scheduler, and both the success and error
                    // callbacks run on the main thread, so the view can update its widgets there.
                    subscriptions.add(
                        api.getLoadOrdersById(orderId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { response -> view.listVehicleLoad(response.load) },
                                { view.onErrorLoad() }
                            )
                    )
                }
            }
        }
    }

    override fun finalizeOrder(orderId: Int) {
        // The request body has the shape {"order_history": {"order_id": orderId,
        // "history_type_id": 18}}, so orderId 42 puts order_id=42 in the inner map.
        val but = HashMap<String, Map<String, Int>>()
        val order_history = HashMap<String, Int>()
        order_history.put("order_id", orderId)
        order_history.put("history_type_id", 18)
        but.put("order_history", order_history)
        when {
            // Only a logged-in mock user skips the request. With no user the comparison is null ==
            // true, which is false, so the API is still called.
            ApplicationSingleton.user?.isMock == true -> view.finalizeOrder()
            else -> api.finalizeOrder(but)
                .enqueue(object : Callback<Any> {
                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        // Failures where no response arrives end up here and show the same error
                        // as a non-2xx status.
                        view.onErrorFinalizeOrder()
                    }

                    // A 2xx response is reported to the view as a successful finalize; any other
                    // status is reported as an error.
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        if (response.isSuccessful) view.finalizeOrder() else view.onErrorFinalizeOrder()
                    }
                })
        }

    }
}
