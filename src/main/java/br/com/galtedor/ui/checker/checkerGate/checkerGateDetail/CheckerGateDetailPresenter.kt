/*
 * Sends a gate entry or gate exit request for a load and reports the outcome to the view.
 * executeGateAction packs the form values into a string map and picks the entry or exit call by
 * check type. Each call is queued asynchronously through Retrofit, and its callback calls the
 * matching success or failure method on the view. The api field is filled by the application
 * component in init, so the presenter must be built with an Application that is a BaseApp.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateDetail

import android.app.Application

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckerGateDetailPresenter(private val view: CheckerGateDetailContract.View, applicationComponent: Application) : CheckerGateDetailContract.Presenter {

    @Inject
    lateinit var api: ApiService
    private val subscriptions = CompositeDisposable()

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun executeGateAction(
            coneQuantity: Int,
            cartQuantity: Int,
            kilometer: Double,
            comment: String,
            checkType: CheckTypeEnum,
            id: Int
    ) {
        // All values are sent as strings; kilometer uses Double.toString, so 12.5 becomes "12.5"
        // and 3.0 becomes "3.0".
        val map =
                hashMapOf(
                        "cone_quantity" to coneQuantity.toString(),
                        "cart_quantity" to cartQuantity.toString(),
                        "kilometer" to kilometer.toString(),
                        "comment" to comment
                )


        // Any other check type sends no request and calls no view method.
        when (checkType) {
            CheckTypeEnum.GATE_ENTRY -> executeGateEntry(id, map)
            CheckTypeEnum.GATE_EXIT -> executeGateExit(id, map)
            else -> {
            }
        }


    }

    private fun executeGateExit(id: Int, map: HashMap<String, String>) {
        api.gateExit(id, map)
                .enqueue(object : Callback<Any> {

                    override fun onResponse(call: Call<Any>, response: Response<Any>) {

                        // Only status 200 counts as success; another 2xx code such as 201 or 204
                        // goes to gateExitFailed.
                        if (response.code() == 200) {
                            view.gateExitSuccess()
                        } else {
                            view.gateExitFailed()
                        }

                    }

                    // Runs when no HTTP response was received, for example on a network error; the
                    // throwable is dropped and the view only learns that the exit failed.
                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        view.gateExitFailed()
                    }

                })
    }

    private fun executeGateEntry(id: Int, map: HashMap<String, String>) {
        api.gateEntry(id, map)
                .enqueue(object : Callback<Any> {

                    override fun onResponse(call: Call<Any>, response: Response<Any>) {

                        // Same rule as the exit call: only 200 is success.
                        if (response.code() == 200) {
                            view.gateEntrySuccess()
                        } else {
                            view.gateEntryFailed()
                        }

                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        view.gateEntryFailed()
                    }

                })
    }
}
