/*
 * Performs the analysis screen's two network calls through an injected ApiService and reports each
 * outcome to the view. getOrderById passes a non-null body to returnOrder, or calls getOrderFailed
 * when the call fails. finalizeOrder sends the order update and ends in finalizeSuccess or
 * onError. Both Retrofit calls are enqueued, so their results arrive asynchronously after the
 * method returns.
 */
package br.com.galtedor.ui.assembler.assemblerAnalyse

import android.app.Application
import android.content.Context
import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Order
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssemblerAnalysePresenter(
        private var context: Context,
        assemblerAnalyseActivity: AssemblerAnalyseContract.View,
        applicationComponent: Application) : AssemblerAnalyseContract.Presenter {

    @Inject
    lateinit var api: ApiService
    private var view = assemblerAnalyseActivity
    private val subscriptions = CompositeDisposable()


    /**
     * The Dagger component fills api here, before any request method can use it.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun finalizeOrder(order: Order) {
        // The request body is the map {success: true, mounted: true}, sent as the update for
        // order.id.
        val data = HashMap<String, Boolean>()
        data["success"] = true
        data["mounted"] = true

        api.updateOrder(order.id, data)
                .enqueue(object : Callback<Any> {
                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        view.onError()
                    }

                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        // onResponse also runs for non-2xx HTTP codes, so finalizeSuccess is
                        // called only for a successful response.
                        if (response.isSuccessful) view.finalizeSuccess() else view.onError()
                    }

                })
    }

    override fun getOrderById(id: Long, refresh: Boolean) {
        api.getOrderById(id)
                .enqueue(object : Callback<Order> {
                    // Covers only transport failures; HTTP error codes go to onResponse.
                    override fun onFailure(call: Call<Order>, t: Throwable) {
                        view.getOrderFailed()
                    }

                    override fun onResponse(call: Call<Order>, response: Response<Order>) {
                        val order = response.body()
                        // A null body, which Retrofit gives for non-2xx responses, reaches neither
                        // view callback.
                        order?.let {  orderReturn -> view.returnOrder(orderReturn)}
                    }

                })
    }
}
