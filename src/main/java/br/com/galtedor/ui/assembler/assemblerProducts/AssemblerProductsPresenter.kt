/*
 * Drives product checking for an assembler order: it loads the sorted products, finalizes or
 * refuses the order, saves progress and validates a supervisor login. Loading the products and the
 * login run as RxJava streams on the io scheduler and deliver on the main thread. These two are
 * held in the CompositeDisposable. Finalizing and saving progress use Retrofit enqueue callbacks,
 * which the subscriptions container does not track. The constructor requires the Application to be
 * a BaseApp for injection.
 */
package br.com.galtedor.ui.assembler.assemblerProducts

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.R
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import javax.inject.Inject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssemblerProductsPresenter(
    private var context: Context,
    assemblerProductsActivity: AssemblerProductsContract.View,
    applicationComponent: Application
) : AssemblerProductsContract.Presenter {

    private var view: AssemblerProductsContract.View = assemblerProductsActivity
    private val subscriptions = CompositeDisposable()

    @Inject
    lateinit var api: ApiService

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    /**
     * One response carries both lists, sorted products and not-listed products, and they go to the
     * view together. Any failure reports onError.
     */
    override fun getProducts(orderId: Int) {
        subscriptions.add(api.getSortedOrderProducts(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ products ->
                view.listProducts(products.sorted_order_products, products.not_listed_products)
            },
            { error ->
                view.onError()
                error.toString()
            })
        )
    }

    /**
     * Builds the body {"order_history": {"order_id": id, "history_type_id": type}}.
     */
    override fun finalizeOrder(orderId: Int, isRefused: Boolean?) {
        val params = HashMap<String, Map<String, Int>>()
        val orderHistory = HashMap<String, Int>()
        orderHistory["order_id"] = orderId
        // For example, finalizeOrder(5, true) sends type 17, while finalizeOrder(5, null) or
        // finalizeOrder(5, false) sends type 12.
        if(isRefused == true)
            orderHistory["history_type_id"] = 17
        else
            orderHistory["history_type_id"] = 12
        params["order_history"] = orderHistory

        api.finalizeOrder(params).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.finalizeOrderFailed()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                when {
                    // Both 200 and 201 count as success. The refuse-dialog flag is reset before
                    // the view is told.
                    response.code() == 200 || response.code() == 201 -> {
                        ApplicationSingleton.isAlreadyShowDialogRefuse = false
                        view.finalizeOrderSuccess()
                    }
                    response.code() == 422 -> {
                        // A 422 response is expected to carry a JSON error body with string fields
                        // error_code and error.
                        val jObjError = JSONObject(response.errorBody()!!.charStream().readText())
                        val code = jObjError.getString("error_code")
                        val message = jObjError.getString("error")

                        // Code E001 goes to listAlreadyFinalized with the server's message, and
                        // any other code shows that message as an error.
                        if(code.equals("E001"))
                            view.listAlreadyFinalized(message)
                        else
                            view.showError(message)
                    }
                    else -> {
                        // Any other status, for example 500, reports a failed finalization.
                        view.finalizeOrderFailed()
                    }
                }
            }
        })
    }

    override fun saveProgress(orderId: Int, checkingProgressModel: CheckingProgressModel) {
        api.saveAssemblingProgress(orderId, checkingProgressModel).enqueue(object : Callback<Any>{
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Only status 200 counts as saved. Every other code, including 201, reports
                // failure, and so does a network failure.
                if(response.code() == 200) {
                    view.saveProgressSuccess()
                } else view.saveProgressFailed()
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.saveProgressFailed()
            }
        })
    }

    /**
     * When the user holds the supervisor role, it is stored in ApplicationSingleton.supervisor
     * before the view is told. Without that role the view gets supervisorLoginUnauthorized, and
     * any request error is classified by returnErroLogin.
     */
    override fun supervisorLogin(username: String, password: String) {
        val params = HashMap<String, String>()
        params["login"] = username
        params["password"] = password

        subscriptions.add(api.userLogin(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                // Role id 8 grants supervisor access
                val role = user.roles.find { it.id == 8 }
                if(role != null){
                    ApplicationSingleton.supervisor = user
                    view.onSuccessSupervisor()
                } else {
                    view.supervisorLoginUnauthorized()
                }
            },{ error ->
                returnErroLogin(error.message.toString())
            })
        )
    }

    /**
     * Classifies the error by its message text. For example, "HTTP 401 Unauthorized" or a 404
     * shows invalid credentials, a message containing "failed to connect" in any case shows a
     * server failure, and anything else shows the generic error.
     */
    fun returnErroLogin (error: String) {
        if (error.contains("HTTP 401") or error.contains("HTTP 404"))
            view.showError(context.getString(R.string.common_invalid_credentials))
        else if(error.toLowerCase().contains("failed to connect"))
            view.showError(context.getString(R.string.server_failed))
        else
            view.showError(context.getString(R.string.error_has_occurred))
    }
}
