/*
 * Loads an order's sorted products and finalizes the order, reporting each result to the view.
 * Loading uses RxJava, running the request on the IO scheduler and delivering on the main thread.
 * Finalizing uses a Retrofit call queued with enqueue. The api field is injected in init, before
 * any request is made.
 */
package br.com.galtedor.ui.lpOperator.lpOperatorStacking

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

class LpOperatorStackingPresenter(
    context: Context,
    lpOperatorView: LpOperatorStackingContract.View,
    applicationComponent: Application
) : LpOperatorStackingContract.Presenter {

    /**
     * Filled by the inject call in init, which must run before getProducts or finalizeOrder.
     */
    @Inject lateinit var api: ApiService
    private var view: LpOperatorStackingContract.View
    private var app: Application
    /**
     * Holds the getProducts subscription.
     */
    private val subscriptions: CompositeDisposable = CompositeDisposable()
    private var context: Context

    init {
        this.view = lpOperatorView
        this.app = applicationComponent
        this.context = context
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }


    override fun getProducts(order_id: Int) {
        // Get order items for order
        subscriptions.add(api.getSortedOrderProductsLP(order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { prods ->
                            if (prods != null && !prods.sorted_order_products.isEmpty()) {
                                // A null response or an empty sorted_order_products goes to
                                // emptyList, so listProducts always receives at least one product;
                                // stream errors go to onError.
                                view.listProducts(prods.sorted_order_products)
                            } else {
                                view.emptyList()
                            }
                        },
                        {
                            view.onError()
                        })
        )
    }

    override fun finalizeOrder(order: Order, isFirst: Boolean, vehicleChanged: Boolean) {
        // Builds the body order_history → {order_id, history_type_id}; for order 42 that is
        // order_id 42 with history_type_id 25.
        val map = HashMap<String, Map<String, Int>>()
        val infoMap = HashMap<String, Int>()
        infoMap["order_id"] = order.id
        infoMap["history_type_id"] = 25
        map["order_history"] = infoMap

        api.finalizeOrder(map).enqueue(object: Callback<Any?> {
            // Called on network or conversion errors, where no HTTP status is available.
            override fun onFailure(call: Call<Any?>, t: Throwable) {
                view.finalizeOrderFailed()
            }

            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                // Only status 201 counts as success; 200, 204 or any error status all go to
                // finalizeOrderFailed.
                if(response.code() == 201) {
                    view.finalizeOrderSucess()
                } else {
                    view.finalizeOrderFailed()
                }
            }
        })
    }
}
