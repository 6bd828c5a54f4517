/*
 * Pauses an order through ApiService and reports the outcome to the supervisor home view. The api
 * field is filled by the app's injection component in init, so the Application passed in must be a
 * BaseApp.
 */
package br.com.galtedor.ui.supervisor.supervisorHome

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Order

import io.reactivex.disposables.CompositeDisposable

import java.util.HashMap

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SupervisorHomePresenter(
        private var context: Context,
        supervisorHomeActivity: SupervisorHomeContract.View,
        applicationComponent: Application
) : SupervisorHomeContract.Presenter {

    private val subscriptions = CompositeDisposable()
    private var view: SupervisorHomeContract.View = supervisorHomeActivity

    @Inject
    lateinit var api: ApiService

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    /**
     * The local order is marked paused before the request is sent, and only the paused flag goes
     * in the update body.
     */
    override fun pausedOrder(order: Order) {
        val data = HashMap<String, Boolean>()

        order.paused = true
        data["paused"] = true

        api.updateOrder(order.id, data).enqueue(object : Callback<Any> {
            // Retrofit calls onResponse for any HTTP reply, including error statuses, so every
            // received response reaches pausedOrderSuccess.
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                view.pausedOrderSuccess()
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.onError()
            }
        })
    }
}
