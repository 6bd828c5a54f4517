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

    /**
     * Sends the same three true flags for every order; the callbacks run on the main thread under
     * Retrofit on Android, so the view can be touched directly.
     */
    fun validadeOrder(mOrder: Order) {

        var dataOrder = HashMap<String, Boolean>()
        dataOrder["success"] = true
        dataOrder["check_ok"] = true
        dataOrder["validate"] = true

        api.updateOrder(mOrder.id, dataOrder!!).enqueue(object : Callback<Any> {

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.validateFailed()

            }

            // Any HTTP response counts as success, including error status codes, since
            // response.isSuccessful is not checked.
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                view.validateSuccess()
            }
        })
    }


}
