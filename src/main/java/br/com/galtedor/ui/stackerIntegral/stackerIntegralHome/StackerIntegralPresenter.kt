/*
 * Loads the current user's orders from the API, hands them to a view, and marks single orders as
 * finished. Both list methods use the user, role and locality from ApplicationSingleton. When no
 * role or locality has been chosen, they fall back to the user's first entry. The request runs on
 * an IO thread and calls listOrders, emptyOrders or onError on the main thread. These Rx
 * subscriptions share one CompositeDisposable, which onDestroy clears, while finishOrder uses an
 * enqueued Retrofit callback outside that set.
 */
package br.com.galtedor.ui.stackerIntegral.stackerIntegralHome

import android.app.Application
import android.content.Context
import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Order
import br.com.galtedor.utils.ApplicationSingleton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StackerIntegralPresenter(context: Context, stackerIntegralView: StackerIntegralContract.View, applicationComponent: Application) {

    /**
     * Set by the injection in init, and lateinit, so reading it before then throws.
     */
    lateinit var api: ApiService

    private var context: Context
    private var view: StackerIntegralContract.View
    private var application: Application

    /**
     * Holds every getOrders and getOrdersFiltered subscription so onDestroy can drop them
     * together.
     */
    private val subscriptions: CompositeDisposable

    init {
        this.context = context
        this.view = stackerIntegralView
        this.application = applicationComponent
        this.subscriptions = CompositeDisposable()

        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    fun getOrders() {

        val user = ApplicationSingleton.user
        if (user != null) {

            // A chosen role wins; otherwise the user's first role is taken, and a null or empty
            // roles list throws here.
            val roleId = if (ApplicationSingleton.roleId == null) user!!.roles!!.get(0)!!.id else ApplicationSingleton.roleId
            val localityId = if (ApplicationSingleton.localityId == null) user!!.localities!!.get(0)!!.id else ApplicationSingleton.localityId

            val lpsOrder = api.getOrdersUserAssociated(user!!.user_id, roleId!!, localityId!!)

            // A null body or an empty orders list both go to emptyOrders, and any stream error
            // goes to onError.
            subscriptions.add(
                    lpsOrder
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ success ->
                                if (success != null && !success.orders.isEmpty()) {
                                    view.listOrders(success.orders)
                                } else {
                                    view.emptyOrders()
                                }
                            }, {
                                view.onError()
                            })
            )
        } else {
            // With no user no request is made and the view gets the error at once.
            view.onError()
        }
    }

    fun getOrdersFiltered(number: String, isVehicle: Boolean) {
        val user = ApplicationSingleton.user

        // Unlike getOrders, a missing user does nothing here and the view is not told.
        if (user != null) {
            val localityId = if (ApplicationSingleton.localityId == null) user!!.localities!!.get(0)!!.id else ApplicationSingleton.localityId
            // A null roles list, null first role or null id all give 0 rather than throwing, but
            // an empty list still throws.
            val roleId = if (ApplicationSingleton.roleId == null) user?.roles?.let { it[0]?.id } ?: 0 else ApplicationSingleton.roleId

            // The vehicle search sends the number upper-cased with locality before role; the token
            // search sends it as typed with role first.
            val lpsOrder = if (isVehicle) {
                api.getOrdersUserAssociatedByVehicle(user!!.user_id, localityId!!, roleId!!, number.toUpperCase())
            } else {
                api.getOrdersUserAssociatedByToken(user!!.user_id, roleId!!, localityId!!, number)
            }

            subscriptions.add(
                    lpsOrder
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ success ->
                                if (success != null && !success.orders.isEmpty()) {
                                    view.listOrders(success.orders)
                                } else {
                                    view.emptyOrders()
                                }
                            }, {
                                view.onError()
                            })
            )
        }
    }

    fun finishOrder(order: Order) {
        api.finishLpIntegralTransported(order.id).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Both 200 and 204 count as success.
                if (response.code() == 204 || response.code() == 200) {
                    view.finishOrderSuccess()
                } else if(response.code() == 422) {
                    // A 422 must carry a JSON body such as {"error_code":"E001","error":"text"}; a
                    // missing body or key throws inside this callback.
                    val error = response.errorBody()!!.charStream().readText()
                    val jsonError = JSONObject(error)
                    // E001 means the list was already finalized
                    when (jsonError.getString("error_code")) {
                        "E001" -> view.listAlreadyFinalized(jsonError.getString("error"))
                        else -> view.showError(jsonError.getString("error"))
                    }
                } else {
                    // Any other status, e.g. 404 or 500, is treated the same as a network failure.
                    view.finishOrderError()
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.finishOrderError()
            }
        })
    }

    /**
     * Drops the requests still running, so that none calls back a closed screen.
     */
    fun onDestroy() {
        // clear rather than dispose, so the container can still accept new subscriptions
        // afterwards.
        subscriptions.clear()
    }
}
