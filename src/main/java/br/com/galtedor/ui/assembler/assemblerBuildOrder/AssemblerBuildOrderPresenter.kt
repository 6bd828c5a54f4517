/*
 * Makes the build-order screen's two server calls and reports back by calling the activity's
 * public methods directly. Product loading runs through RxJava on an IO thread and delivers its
 * result on the main thread. Starting the order uses a queued Retrofit call.
 */
package br.com.galtedor.ui.assembler.assemblerBuildOrder

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssemblerBuildOrderPresenter(
    private var context: Context,
    assemblerBuildOrderActivity: AssemblerBuildOrderActivity,
    applicationComponent: Application
) : AssemblerBuildOrderContract.Presenter {
    private var view = assemblerBuildOrderActivity
    /**
     * Set by the inject call in init, before any method can use it.
     */
    lateinit var api: ApiService
    private val subscriptions: CompositeDisposable = CompositeDisposable()

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getOrderProducts(id: Int) {

        val getOrderProductsObservable = api.getOrderProducts(id)
        // A success hands order_products to listProducts; any error in the stream goes to onError.
        subscriptions.add(getOrderProductsObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                view.listProducts(result.order_products)
            }, {
                view.onError()
            }))
    }

    override fun callStartOrder(id: Int,refused: Boolean?) {
        val params = HashMap<String, Map<String, Int>>()
        val param = HashMap<String, Int>()
        param["order_id"] = id
        // The body has the form {order_history: {order_id, history_type_id}}. history_type_id is
        // 16 only when refused is true, and 11 when it is false or null.
        if(refused==true){
            param["history_type_id"] = 16
        }else{
            param["history_type_id"] = 11
        }
        params["order_history"] = param
        api.startOrder(params).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                t.message
                view.startOrderFailed()

            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                response.body().toString()
                // Only 200 and 201 count as success. Any other code, including other 2xx codes,
                // goes to startOrderFailed, and so does a transport failure.
                when (response.code()) {
                    200, 201 -> {
                        view.callOrderSuccess()

                    }
                    else -> {
                        view.startOrderFailed()
                    }
                }
            }
        })
    }
}
