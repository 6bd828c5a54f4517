/*
 * Serves the supervisor analysis screen by calling ApiService. Product loading uses an Rx stream
 * kept in subscriptions, and quarantine uses an enqueued Retrofit call. Both report to the view
 * only through listOrderProducts, quarentineSuccess or onError. api is injected in init, so it is
 * set before any request method can run.
 */
package br.com.galtedor.ui.supervisor.supervisorAnalyser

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

class SupervisorAnalyserPresenter(
    private var context: Context,
    supervisorAnalyserActivity: SupervisorAnalyserContract.View,
    applicationComponent: Application
) : SupervisorAnalyserContract.Presenter {


    private val subscriptions: CompositeDisposable
    private var view: SupervisorAnalyserContract.View = supervisorAnalyserActivity
    @Inject
    lateinit var api: ApiService

    /**
     * The Application passed in must be a BaseApp, or the cast throws and api is never injected.
     */
    init {
        subscriptions = CompositeDisposable()
        (applicationComponent as BaseApp).applicationComponent.inject(this)

    }


    /**
     * The request runs on the io scheduler and results return on the main thread so the view can
     * touch its widgets; any error goes to onError.
     */
    override fun getOrderProducts(id: Int) {
        subscriptions.add(
            api.getOrderProducts(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.listOrderProducts(it.order_products)
                }, {
                    view.onError()
                })
        )
    }

    override fun setOrderToQuarentine(order: Order) {
        // Enqueued asynchronously without a Rx subscription; a network or conversion failure ends
        // in onFailure.
        api.sendOrderQuarantine(order.id).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.onError()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {

                // Only exactly 200 counts as success, so other codes, including 201 or 204, are
                // reported as errors.
                if (response.code() == 200) {
                    view.quarentineSuccess()
                } else {
                    view.onError()
                }
            }

        })

    }
}
