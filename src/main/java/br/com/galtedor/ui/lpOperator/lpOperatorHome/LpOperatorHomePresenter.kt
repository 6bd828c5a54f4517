/*
 * Lists the orders tied to the logged-in user, optionally narrowed by vehicle, and lets the user
 * take an order and save a token for it, reporting each outcome to the view. Both listing methods
 * resolve role and locality the same way and run as RxJava calls on the io scheduler, deliver
 * results on the main thread, and are kept in subscriptions. Taking an order and saving a token
 * use Retrofit callbacks. The api field is filled in init, so it is ready once the constructor
 * returns.
 */
package br.com.galtedor.ui.lpOperator.lpOperatorHome

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Order
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LpOperatorHomePresenter(
    private val context: Context,
    private val view: LpOperatorHomeContract.View,
    applicationComponent: Application
) : LpOperatorHomeContract.Presenter {

    /**
     * lateinit, so reading it before the inject call in init throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var api: ApiService
    private val subscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * The cast throws ClassCastException unless the application passed in is a BaseApp.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getOrders() {
        val user = ApplicationSingleton.user
        if (user != null) {
            // A role or locality chosen earlier wins; otherwise the user's first one is used, e.g.
            // a null roleId with roles of ids 3 and 5 gives 3. An empty roles list throws
            // IndexOutOfBoundsException, and null localities throw NullPointerException.
            val roleId = ApplicationSingleton.roleId ?: user.roles[0].id
            val localityId = ApplicationSingleton.localityId ?: user.localities!![0].id

            // A null body and an empty orders list both end in emptyOrders; any error in the
            // stream ends in onError.
            subscriptions.add(api.getOrdersUserAssociated(user.user_id, roleId, localityId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { success ->
                                if (success != null && !success.orders.isEmpty()) {
                                    view.listOrders(success.orders)
                                } else {
                                    view.emptyOrders()
                                }
                            },
                            {
                                view.onError()
                            })
            )
        } else {
            // With no logged-in user no request is made.
            view.onError()
        }
    }

    override fun getOrdersFiltered(filter: String) {
        // An empty or whitespace-only filter falls back to the unfiltered list.
        if (filter.isBlank()) {
            getOrders()
            return
        }
        val user = ApplicationSingleton.user
        if (user != null) {
            val roleId = ApplicationSingleton.roleId ?: user.roles[0].id
            val localityId = ApplicationSingleton.localityId ?: user.localities!![0].id

            // The filter is upper-cased before it is sent, so "abc1d23" is queried as "ABC1D23".
            subscriptions.add(api.getOrdersUserAssociatedByVehicle(user.user_id, localityId, roleId, filter.toUpperCase())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { success ->
                                if (success != null && !success.orders.isEmpty()) {
                                    view.listOrders(success.orders)
                                } else {
                                    view.emptyOrders()
                                }
                            },
                            {
                                view.onError()
                            })
            )
        } else {
            view.onError()
        }
    }

    override fun associateOrderToUser(order: Order, confirm: Boolean) {
        // Without confirmation nothing is sent and the view is not told anything.
        if (!confirm) return

        api.associatedOrderLp(order.id).enqueue(object: Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.onError()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Only 200, 201 and 204 count as taken; 422 has its own outcome, and any other
                // code, such as 401 or 500, ends in onError.
                when (response.code()) {
                    200, 201, 204 -> {
                        view.associateOrderSucess(order)
                    }
                    422 -> {
                        // list in use by another user
                        view.associateOrderFailed()
                    }
                    else -> {
                        view.onError()
                    }
                }
            }
        })
    }

    override fun updateOrderToken(order: Order, token: String) {
        // The body is a one-entry map whose only key is token.
        val bodyToken = HashMap<String, String>()
        bodyToken["token"] = token

        api.insertToken(order.id, bodyToken).enqueue(object: Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.updateOrderFailed()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                when (response.code()) {
                    200, 201 -> {
                        // The order object is changed only after 200 or 201, so the view receives
                        // it already carrying the new token.
                        order.token = token
                        view.callMountingOrder(order)
                    }
                    else -> {
                        // Every other status, e.g. 409 or 500, is reported as a token in use,
                        // while getting no response at all goes to updateOrderFailed.
                        view.tokenInUse()
                    }
                }
            }
        })
    }
}
