/*
 * Loads an order's products, then either approves the order or sends its refused products, and
 * reports each result to the view. The api field is injected in init. Loading uses an Rx stream
 * delivered on the main thread, while the two submissions use Retrofit callbacks. Both submissions
 * report network failures and error statuses through finishFailed. The isValidateCorrection flag
 * decides whether an approval ends in validateSuccess or in finishSuccess.
 */
package br.com.galtedor.ui.checker.checkerQuarantine

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Order
import br.com.galtedor.models.RefuseProductModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckerQuarantinePresenter(
    private var context: Context,
    checkerQuarantineActivity: CheckerQuarantineContract.View,
    applicationComponent: Application
) : CheckerQuarantineContract.Presenter {

    @Inject
    lateinit var api: ApiService

    private var view: CheckerQuarantineContract.View = checkerQuarantineActivity
    private val subscriptions = CompositeDisposable()

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    /**
     * The view gets only the order_products list from the response; errors reach onError without
     * their cause.
     */
    fun getOrderProducts(id: Int) {
        subscriptions.add(api.getOrderProducts(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.returnOrderProducts(it.order_products) },
                { view.onError() })
        )
    }

    /**
     * Sends the same approval body as the product-quantity finalize, {"order_history":
     * {"history_type_id": 14}}.
     */
    fun finishChecker(order: Order, isValidateCorrection: Boolean) {
        val mapBody = HashMap<String, Map<String, Int>>()
        val orderHistory = HashMap<String, Int>()
        orderHistory.put("history_type_id", 14)
        mapBody.put("order_history", orderHistory)

        api.approveOrder(order.id, mapBody).enqueue(object : Callback<Any?> {
            override fun onFailure(call: Call<Any?>, t: Throwable) {
                view.finishFailed()
            }

            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                // Any non-2xx status code, including 422 and server errors, is reported as failure.
                if (!response.isSuccessful) {
                    view.finishFailed()
                } else {
                    if (isValidateCorrection) {
                        view.validateSuccess()
                    } else {
                        view.finishSuccess()
                    }
                }
            }
        })
    }

    /**
     * Sends history_type_id 15 with the errors under order_errors. Unlike finishChecker, only
     * exactly 200 counts as success, so a 201 is reported through finishFailed.
     */
    fun refusedOrder(id: Int, errors: List<RefuseProductModel>) {
        val mapBody = HashMap<String, Map<String, Any>>()
        val orderHistory = HashMap<String, Any>()
        orderHistory.put("history_type_id", 15)
        orderHistory.put("order_errors", errors)
        mapBody.put("order_history", orderHistory)

        api.sendOrderErrors(id, mapBody).enqueue(object : Callback<Any?> {
            override fun onFailure(call: Call<Any?>, t: Throwable) {
                view.finishFailed()
            }

            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                if (response.code() == 200) {
                    view.finishSuccess()
                } else {
                    view.finishFailed()
                }
            }
        })
    }
}
