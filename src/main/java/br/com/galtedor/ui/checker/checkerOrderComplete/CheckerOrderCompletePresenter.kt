/*
 * Makes this screen's three server calls and reports each outcome to the view passed to its
 * constructor. Its ApiService is injected in init through the application's component, so the
 * constructor needs a BaseApp. Loading uses RxJava, doing the work on an IO thread and delivering
 * results on the main thread. Approve and refuse use Retrofit enqueue callbacks and turn the HTTP
 * status into a view method.
 */
package br.com.galtedor.ui.checker.checkerOrderComplete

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

class CheckerOrderCompletePresenter(
    context: Context, checkerOrderCompleteActivity: CheckerOrderCompleteContract.View,
    applicationComponent: Application
) : CheckerOrderCompleteContract.Presenter {

    /**
     * Filled by the inject call in init, so it is ready before any presenter method can run.
     */
    @Inject
    lateinit var api: ApiService
    /**
     * Holds the getOrders subscription only; the approve and refuse calls are Retrofit Calls and
     * are not tracked here.
     */
    private val subscriptions: CompositeDisposable
    private var view: CheckerOrderCompleteContract.View
    private var context: Context
    init {
        this.context = context
        view = checkerOrderCompleteActivity
        subscriptions = CompositeDisposable()
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getOrders(loadId: Int) {
        subscriptions.add(
            api.getPalletCompleteOrders(loadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Only the load part of the response reaches the view, which filters its
                        // orders itself.
                        view.listOrders(it.load)
                    },
                    {
                        println(it)
                        view.onError()
                    },
                )
        )
    }

    override fun approveOrder(orderId: Int) {
        // The request body has the form {"order_history": {"history_type_id": 14}}.
        val historyType = hashMapOf<String, Map<String, Int>>(
            "order_history" to hashMapOf(
                "history_type_id" to 14 //liberacao de caminhao
            )
        )
        // onFailure covers requests that produced no HTTP response, while onResponse receives
        // every status code, including errors.
        api.approveOrder(orderId, historyType).enqueue(object : Callback<Any>{
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.approveOrderFailed()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Both 200 and 201 count as success, and 422 means the list was already finalized.
                // Any other code, including other 2xx codes, is reported as a failed approval.
                when(response.code()) {
                    201,
                    200 -> {
                        view.approveOrderSuccess()
                    }
                    422 -> {
                        view.listAlreadyFinalized()
                    }
                    else -> {
                        view.approveOrderFailed()
                    }
                }
            }
        })
    }

    override fun refusedOrder(orderId: Int, refusedProducts: List<RefuseProductModel>) {
        // The inner map holds both an Int and a list, hence Map<String, Any>. toList copies the
        // caller's list into the body, so later changes to the list passed in do not affect it.
        val historyType = hashMapOf<String, Map<String, Any>>(
            "order_history" to hashMapOf<String, Any>(
                "history_type_id" to 15, // recusa
                "order_errors" to refusedProducts.toList()
            )
        )
        api.sendOrderErrors(orderId, historyType).enqueue(object : Callback<Any>{
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.refusedFailed()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Uses the same status mapping as approveOrder, but routes to the refusal
                // callbacks.
                when(response.code()) {
                    201,
                    200 -> {
                        view.refusedSuccess()
                    }
                    422 -> {
                        view.listAlreadyFinalized()
                    }
                    else -> {
                        view.refusedFailed()
                    }
                }
            }
        })
    }
}
