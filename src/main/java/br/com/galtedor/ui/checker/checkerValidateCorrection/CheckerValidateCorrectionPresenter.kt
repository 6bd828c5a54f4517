/*
 * Fetches the orders awaiting validation and claims a chosen order for the current user, reporting
 * each outcome to the view. Loading uses an RxJava stream that runs on the io scheduler and
 * delivers on the main thread. Claiming uses an enqueued Retrofit call. Both need the api field,
 * which the constructor's injection fills.
 */
package br.com.galtedor.ui.checker.checkerValidateCorrection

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

class CheckerValidateCorrectionPresenter(private val context: Context,
                                         checkerHomeActivity: CheckerValidateCorrectionContract.View,
                                         applicationComponent: Application) : CheckerValidateCorrectionContract.Presenter {
    private val view = checkerHomeActivity

    @Inject lateinit var api: ApiService
    private val subscriptions = CompositeDisposable()

    /**
     * The application must be a BaseApp or this cast throws; this injection sets api, which is
     * lateinit and unset until then.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getOrdersToValidate() {
        subscriptions.add(api.getOrdersToValidate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // An empty list goes to ordersIsEmpty; a non-empty list is passed with
                    // isSearch false, so the view stores it as its full list.
                    if (it.isEmpty()) {
                        view.ordersIsEmpty()
                    } else {
                        view.listOrdersToValidate(it, false)
                    }
                },
                { error ->
                    view.onError()
                }
            ))
    }

    override fun associateOrderToUser(order: Order, startReconfirmation: Boolean) {
        // Exactly one flag is sent: start_reconfirmation when startReconfirmation is true,
        // otherwise associate.
        val params = HashMap<String, Boolean>()
        if (startReconfirmation) {
            params["start_reconfirmation"] = true
        } else {
            params["associate"] = true
        }

        val call = api.updateOrder(order.id, params)
        call.enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                // A failure with a null message is treated as empty; failures other than 422 are silent
                // and leave the user without feedback.
                val err = t.message ?: ""
                // Only an HTTP 422 failure means the order is already in use
                if (err.contains("422")) {
                    view.onErrorAssociateUser()
                }
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Only status 200 counts as success; any other status, such as 201 or 404, goes to
                // onErrorAssociateUser.
                if (response.code() == 200) {
                    view.orderAssociateSucess(order)
                } else {
                    view.onErrorAssociateUser()
                }
            }
        })
    }
}
