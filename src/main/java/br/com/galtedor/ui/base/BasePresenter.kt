/*
 * Sends a store change request for the logged-in user through the injected ApiService and reports
 * the result through two callbacks. The constructor performs injection first, so api is set before
 * changeLocality can run. If ApplicationSingleton holds no user, nothing is sent and neither
 * callback runs.
 */
package br.com.galtedor.ui.base

import android.app.Application
import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.utils.ApplicationSingleton
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Classe que controla acões em comum
 */
class BasePresenter(applicationComponent: Application) {

    // Injeção de dependências no ApplicationComponent localizado em BaseApp
    @Inject
    lateinit var api: ApiService

    /**
     * The cast throws ClassCastException unless the Application passed in is a BaseApp.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    // Método que faz a troca de loja.
    fun changeLocality(localityId: Int?,onError : () -> Unit,onSuccess : () -> Unit) {
        ApplicationSingleton.user?.let {
            val fullData = ApplicationSingleton.queueAssembler
            val queue = fullData?.request_queue_name
            // A null localityId is sent as the text "null" by toString(). The queue value is null
            // when queueAssembler is missing.
            api.changeUserLocality(
                mapOf("locality_id" to localityId.toString(), "user_id" to it.user_id.toString(),"queue" to queue)
            ).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Only status 200 counts as success. Any other code, including another 2xx,
                    // goes to onError, as does a network failure in onFailure.
                    if (response.code() == 200) {
                        onSuccess()
                    } else {
                        onError()
                    }
                }
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    onError()
                }
            })
        }
    }
}
