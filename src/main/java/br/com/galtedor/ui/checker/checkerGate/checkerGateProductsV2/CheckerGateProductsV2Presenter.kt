/*
 * Loads the products to count for a load, deletes its check-in products and sends the final
 * counted quantities. The caller sets status and loadId before these calls; status 24 selects
 * check-in (11), and any other value selects check-out (12), for both loading and finalizing.
 * Loading runs through RxJava on the io scheduler and delivers on the main thread, while delete
 * and finalize use Retrofit enqueue. Every outcome reaches the view through its callbacks, and a
 * check-in finalize first compares typed and expected quantities.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2

import android.app.Application

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Product
import br.com.galtedor.models.VerificationPrdQtdConferenceResponse
import br.com.galtedor.models.asDomain

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckerGateProductsV2Presenter(
    applicationComponent: Application,
    checkerGateProductsV2Contract: CheckerGateProductsV2Contract.View
) : CheckerGateProductsV2Contract.Presenter {

    @Inject
    lateinit var api: ApiService

    /**
     * Holds the load subscriptions.
     */
    private val subscriptions = CompositeDisposable()

    private var view: CheckerGateProductsV2Contract.View = checkerGateProductsV2Contract

    /**
     * Counts the mismatch warnings left before finalize sends anyway; it starts at 1 and only
     * decreases in this class.
     */
    private var remainingAttempts: Int = 1

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    var code: String? = null
    var dock: String? = null
    var vehicle: String? = null
    var tripNumber: String? = null
    /**
     * Read by loading and finalizing; null, like any value other than 24, means check-out.
     */
    var status: Int? = null
    var loadId: Int? = null

    override fun getProductsToCheckInCheckOut(sapIntegration: Boolean) {
        // Loads in status 24 are checked in (11); all others are checked out (12)
        val status = if (this.status == 24) 11 else 12
        val call = if (status == 11) {
            // A missing loadId is sent as -1.
            api.getProductsToCheckingCheckoutSapIntegration(loadId ?: -1, sapIntegration)
        } else {
            // The check-out request is chosen by status alone, without loadId.
            api.getProductsToCheckingCheckout(status)
        }
        subscriptions.add(
            call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.productsToCheckingResponse(
                        if (status == 11) it.checkinProducts.asDomain() else it.expeditionFixedProducts.asDomain()
                    )
                }, {
                    view.errorInGetProductsToCheckInCheckOut()
                })
        )
    }

    override fun deleteCheckInProducts() {
        // Without a loadId nothing is sent and the view is not told.
        loadId?.let {
            api.deleteCheckInProducts(it).enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Only 200 counts as success; the products are then reloaded with
                    // sapIntegration false.
                    if (!(response.code() == 200)) {
                        view.failureDeleteCheckInProducts()
                        return
                    }
                    getProductsToCheckInCheckOut()
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view.failureDeleteCheckInProducts()
                }
            })
        }
    }

    override fun finalizeCheckInCheckOut(allProducts: List<Product>) {
        val status = if (this.status == 24) 11 else 12
        if (status == 11) {
            // Worked case with remainingAttempts at 1: the first mismatch warns the view with 1
            // and drops the count to 0, and a second finalize with the mismatch still present
            // sends anyway.
            val productsVerified = verifyProductsQtd(allProducts)
            if (productsVerified) {
                finalizeConference(allProducts)
            }else{
                if (remainingAttempts > 0) {
                    view.failureVerifyProductsQtd(remainingAttempts)
                    remainingAttempts -= 1
                }else{
                    finalizeConference(allProducts)
                }
            }
        }else{
            finalizeConference(allProducts)
        }
    }

    private fun finalizeConference(allProducts: List<Product>) {
        // Recomputes the same 24 to 11/12 mapping from the current status.
        val isCheckIn = if (status == 24) 11 else 12

        val list = allProducts.map {
            hashMapOf<String, Any?>(
                "box" to it.box,
                "product_id" to it.id,
                "quantity" to (it.quantityTyped ?: it.quantity)
            )
        }

        val blindCheckinProducts = hashMapOf<String, Any>()
        if (isCheckIn == 11) {
            blindCheckinProducts["blind_checkin_products"] = list
        } else {
            blindCheckinProducts["blind_checkout_products"] = list
        }
        // loadId!! throws if loadId was never set.
        val releaseExitCall =
            if (isCheckIn == 11) api.loadChecking(loadId!!, blindCheckinProducts)
            else api.loadCheckout(loadId!!, blindCheckinProducts)
        releaseExitCall.enqueue(object : Callback<VerificationPrdQtdConferenceResponse> {
            override fun onFailure(call: Call<VerificationPrdQtdConferenceResponse>, t: Throwable) {
                view.failureOnFinalizeCheckInCheckOut()
            }

            override fun onResponse(
                call: Call<VerificationPrdQtdConferenceResponse>,
                response: Response<VerificationPrdQtdConferenceResponse>
            ) {
                // Both 200 and 201 count as success; the response body is not read.
                if (!(response.code() == 200 || response.code() == 201)) {
                    view.failureOnFinalizeCheckInCheckOut()
                    return
                }
                view.successOnFinalizeCheckInCheckOut()
            }
        })
    }

    private fun verifyProductsQtd(allProducts: List<Product>): Boolean {
        // Products with error_type_id 5 are left out. Any remaining product whose typed quantity
        // differs from its quantity fails the check, including one never typed while quantity is
        // set.
        val productsToCheckInCheckOut = allProducts.filter { it.error_type_id != 5 }
        val productsNotChecked = productsToCheckInCheckOut.find {
            it.quantity != it.quantityTyped
        }
        return productsNotChecked == null
    }
}
