/*
 * Sends the supervisor's validation of an order to the server through the injected ApiService and
 * reports the outcome to the view. Each validadeOrder call issues one asynchronous updateOrder
 * request. Every outcome of that request maps to exactly one of validateSuccess or validateFailed.
 */
package br.com.galtedor.ui.checker.checkerSupervisorValidate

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

class CheckerSupervisorValidatePresenter(context: Context, checkerActivity: CheckerSupervisorValidateContract.View, applicationComponent: Application) {


    private val subscriptions = CompositeDisposable()
    private var view : CheckerSupervisorValidateContract.View
    private var context : Context
    @Inject
    lateinit var api: ApiService

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
        this.context = context
        this.view = checkerActivity
    }

    fun validadeOrder(mOrder: Order) {

        // The update body sets success, check_ok and validate all to true for the order's id.
        var dataOrder = HashMap<String, Boolean>()
        dataOrder["success"] = true
        dataOrder["check_ok"] = true
        dataOrder["validate"] = true

        api.updateOrder(mOrder.id, dataOrder!!).enqueue(object : Callback<Any> {

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.validateFailed()

            }

            // Only a successful HTTP status counts as success; error status codes are
            // reported as a failed validation.
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.isSuccessful) {
                    view.validateSuccess()
                } else {
                    view.validateFailed()
                }
            }
        })
    }


}
