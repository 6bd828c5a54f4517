/*
 * Calls the API for the divergent-products screen. One request marks a load's divergent products
 * as resolved; the other releases the load, with optional counts and a seal code. Both run
 * asynchronously through Retrofit enqueue. Every outcome is routed to exactly one callback on
 * view, and unexpected release errors are also sent to Sentry.
 */
package br.com.galtedor.ui.checker.checkerDivergentProducts

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.LoadReleasedResponse

import io.reactivex.disposables.CompositeDisposable
import io.sentry.Sentry

import javax.inject.Inject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckerDivergentProductPresenter(
    private var context: Context,
    checkerDivergentProductsActivity: CheckerDivergentProductContract.View,
    applicationComponent: Application
) : CheckerDivergentProductContract.Presenter {

    @Inject
    lateinit var api: ApiService

    internal var view: CheckerDivergentProductContract.View = checkerDivergentProductsActivity

    /**
     * Fills the lateinit api; this runs during construction, so api is set before any request
     * method can be called.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    private val subscriptions = CompositeDisposable()

    override fun solvedDivergentProducts(
        loadId: Int,
        quantityOrders: Int?,
        quantityPlates: Int?,
        quantityPackages: Int?,
        quantityFoodPackage: Int?,
        sealCode: String?
    ) {
        val call = api.resolveDivergentProducts(loadId)
        call.enqueue(object : Callback<Any> {

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Only an exact 200 counts as success; a 201 or 204 goes to
                // resolveDivergentFailed.
                if (response.code() == 200) {
                    view.resolveDivergentSuccess(
                        loadId, quantityOrders, quantityPlates, quantityPackages, quantityFoodPackage, sealCode
                    )
                } else {
                    view.resolveDivergentFailed()
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.resolveDivergentFailed()
            }
        })
    }

    override fun releaseLoad(
        loadId: Int,
        quantityOrders: Int?,
        quantityPlates: Int?,
        quantityPackages: Int?,
        quantityFoodPackage: Int?,
        sealCode: String?
    ) {
        val params = HashMap<String, Any>()

        // Counts are sent only when quantityOrders is non-null, and then the other four must be
        // non-null too; when quantityOrders is null the map stays empty and the release carries no
        // counts.
        if (quantityOrders != null) {
            params["orders_quantity"] = quantityOrders
            params["plates_quantity"] = quantityPlates!!
            params["packages_quantity"] = quantityPackages!!
            params["food_packages_quantity"] = quantityFoodPackage!!
            params["seal_code"] = sealCode!!
        }


        val call = api.loadRelease(loadId, params = params)
        call.enqueue(object : Callback<LoadReleasedResponse> {

            // Covers network errors and unreadable responses; the throwable, load id and request
            // map go to Sentry.
            override fun onFailure(call: Call<LoadReleasedResponse>, t: Throwable) {
                Sentry.captureMessage("Error release Load in CheckerDivergentProductPresenter: $t | LoadId: $loadId - Body: $params")
                view.onError()
            }

            override fun onResponse(
                call: Call<LoadReleasedResponse>,
                response: Response<LoadReleasedResponse>
            ) {
                // On 200, a missing body yields nextStatus -1 and a null message.
                if (response.code() == 200) {
                    view.releaseSuccess(
                        response.body()?.nextStatus ?: -1,
                        response.body()?.message
                    )
                } else if (response.code() == 422) {
                    // The 422 error body is read as JSON, and its "error" string is shown to the
                    // user.
                    val obj = JSONObject(response.errorBody()!!.charStream().readText())
                    view.releaseFailed(obj.getString("error"))
                } else {
                    // Any other status, such as 500, is logged with the load id and request map,
                    // and the view gets the generic onError.
                    Sentry.captureMessage("Error release Load in CheckerDivergentProductPresenter: ${response.body()} | LoadId: $loadId - Body: $params")
                    view.onError()
                }
            }
        })
    }
}
