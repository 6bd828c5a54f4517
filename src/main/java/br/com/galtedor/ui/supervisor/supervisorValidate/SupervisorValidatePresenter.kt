/*
 * Sends the supervisor screen's requests to ApiService and reports every result only through the
 * SupervisorValidateContract.View callbacks. The api field is filled by injection in init, so it
 * is ready before any method runs. Confirmation uses a Retrofit enqueue callback. Product loading
 * uses an RxJava stream that works on the io scheduler and delivers its result on the main thread.
 */
package br.com.galtedor.ui.supervisor.supervisorValidate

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

class SupervisorValidatePresenter(private val context: Context, supervisorValidateActivity: SupervisorValidateContract.View, applicationComponent: Application) {

    private var view: SupervisorValidateContract.View = supervisorValidateActivity
    /**
     * Holds the product-load subscription.
     */
    private val subscriptions = CompositeDisposable()

    @Inject lateinit var api: ApiService

    /**
     * Casts the Application to BaseApp; api is lateinit, so any use of it before this inject call
     * throws.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    fun setOrderValidade(order: Order) {
        // The flag is set on the passed object before the request is sent, whatever the outcome.
        order.validate = true

        // Only the order id is sent to the server.
        val call = api.validateRefuseOrder(order.id)
        call.enqueue(object : Callback<Any> {
            // Retrofit calls onResponse for every HTTP status, so a 4xx or 5xx reply is reported
            // to the view as a failure here.
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.isSuccessful) view.validadeSuccess() else view.validadeFailed()
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.validadeFailed()
            }
        })
    }

    /**
     * Passes the response's sorted_order_products list to the view on success and calls onError on
     * any error.
     */
    fun getProducts(id: Int) {
        subscriptions.add(api.getSortedOrderProducts(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({ response ->
                view.listProducts(response.sorted_order_products)
            }, {
                view.onError()
            }))
    }
}
