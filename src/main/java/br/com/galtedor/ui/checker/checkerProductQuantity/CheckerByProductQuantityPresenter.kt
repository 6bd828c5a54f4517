/*
 * Runs a product-quantity check screen. It searches products through a repository stream, then
 * sends the counted quantities to one of three endpoints, and it reports every outcome to the
 * view. The public loadId and status, as they stand when verification is called, choose both the
 * request body key and the endpoint. With SAP integration and status 24, counts are first compared
 * with a confirmation list, and the first round of mismatches goes back to the view with no
 * network call. Finalizing approves the current order.
 */
package br.com.galtedor.ui.checker.checkerProductQuantity

import android.app.Application

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.models.VerificationPrdQtdConferenceResponse
import br.com.galtedor.models.mapper.ProductVerificationPrdQtdResponse
import br.com.galtedor.ui.checker.base.data.ProductNotFoundRepository
import br.com.galtedor.utils.ApplicationSingleton

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckerByProductQuantityPresenter(
    applicationComponent: Application,
    checkerByProductQuantityContract: CheckerByProductQuantityContract.View
) : CheckerByProductQuantityContract.Presenter {

    /**
     * Filled by the application component in init; being lateinit, reading it before injection
     * throws.
     */
    @Inject
    lateinit var api: ApiService

    private val subscriptions = CompositeDisposable()
    private var view: CheckerByProductQuantityContract.View = checkerByProductQuantityContract
    /**
     * Lazy, so api is read only on first use, after init has injected it.
     */
    private val loadRepository by lazy { ProductNotFoundRepository(api) }

    /**
     * Counts local mismatch reports. It only rises, so after the first one any later verification
     * with errors still goes to the server.
     */
    private var attempts = 0
    /**
     * Null or -1 means a plain conference; any other value selects the load endpoints. Any
     * non-null value, -1 included, is also added as load_id to each product entry.
     */
    var loadId: Int? = null
    /**
     * Only the value 24 is tested: it enables the local comparison and picks check-in over
     * checkout.
     */
    var status: Int? = null

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun searchProducts(search: String) {
        // The search runs on the io scheduler and reaches the view on the main thread; any error
        // reaches errorOnSearchProducts without its cause.
        subscriptions.add(
            loadRepository.getLoadsObservable(search = search!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.searchProductsResponse(it) }, { view.errorOnSearchProducts() })
        )
    }



    override fun verifyProductsAnQuantities(
        productsNotFound: List<ProductNotFound>,
        quantitiesConfirmation: List<ProductNotFound>?
    ) {
        // For example, a loadId of null gives false, -1 gives false and 7 gives true.
        val isLoadCheckout = this.loadId?.let { it != -1 } ?: false

        val quantitiesWithConfirmation = ArrayList<ProductVerificationPrdQtdResponse>()
        // Outside this case the list stays empty, so errors_count is 0 and the request goes
        // straight to the server.
        if (ApplicationSingleton.isSapIntegration && this.status == 24) {
            productsNotFound.forEach {
                // A product counts as correctly checked only when an entry with the same
                // product_id and box type exists and its quantity matches exactly; with no
                // confirmation list nothing is checked here and the server decides.
                val correctly_checked = if (quantitiesConfirmation != null) {
                    val confirmation =
                        quantitiesConfirmation.firstOrNull { confirmation -> (it.product_id == confirmation.product_id) && (it.isBoxType == confirmation.isBoxType) }
                    confirmation != null && it.quantity == confirmation.quantity
                } else true

                quantitiesWithConfirmation.add(
                    ProductVerificationPrdQtdResponse(
                        it.product_id ?: -1,
                        it.quantity!!,
                        it.isBoxType!!,
                        correctly_checked
                    )
                )
            }
        }

        // The number of products that were not correctly checked, e.g. 3 products with 1
        // matching gives 2.
        val errors_count = quantitiesWithConfirmation.count { !it.correctly_checked }

        // For example, 3 products with 1 mismatch on the first call reach the view as a local
        // response with an error count of 1. A second call with the same mismatch is sent to the
        // server.
        if (errors_count > 0 && attempts == 0) {
            val verificationPrdResponse = VerificationPrdQtdConferenceResponse(
                quantitiesWithConfirmation, errors_count, 1, false
            )
            attempts++
            view.failureQuantitiesVerification(verificationPrdResponse)
        } else {
            // Each product becomes a map with the keys box, product_id and quantity, plus load_id
            // when loadId is set.
            val quantitiesArray = productsNotFound.map {

                val mapQuantity = HashMap<String, Any?>()
                mapQuantity["box"] = it.isBoxType
                mapQuantity["product_id"] = it.product_id
                mapQuantity["quantity"] = it.quantity
                this.loadId?.let { mapQuantity["load_id"] = it }
                return@map mapQuantity
            }
            val hashMap = HashMap<String, Any>()
            val body = when {
                isLoadCheckout -> {
                    // Status 24 sends the products as a check-in, any other status as a checkout
                    if (this.status == 24) {
                        hashMap["blind_checkin_products"] = quantitiesArray
                    } else {
                        hashMap["blind_checkout_products"] = quantitiesArray
                    }
                    hashMap
                }
                else -> {
                    hashMap["blind_conference_products"] = quantitiesArray
                    hashMap
                }
            }

            // This mirrors the body key choice above. Since isLoadCheckout needs a non-null
            // loadId, the -1 fallback is not reached on these branches. The conference branch
            // needs ApplicationSingleton.order to be set, or it throws.
            val call = when {
                isLoadCheckout -> {
                    if (this.status == 24) {
                        api.loadChecking(this.loadId ?: -1, body)
                    } else {
                        api.loadCheckout(this.loadId ?: -1, body)
                    }
                }
                else -> {
                    api.verifyProductsQuantities(
                        ApplicationSingleton.order!!.id,
                        body
                    )
                }
            }
            call.enqueue(object : Callback<VerificationPrdQtdConferenceResponse> {
                override fun onFailure(
                    call: Call<VerificationPrdQtdConferenceResponse>,
                    t: Throwable
                ) {
                    view.failureAnErrorOccurred()
                }

                override fun onResponse(
                    call: Call<VerificationPrdQtdConferenceResponse>,
                    response: Response<VerificationPrdQtdConferenceResponse>
                ) {
                    when (response.code()) {
                        200, 201 -> view.successProductsQuantitiesVerification()
                        // A 422 carries the server's verdict in the error body, parsed into the
                        // same response type. A body that fails to parse falls back to the generic
                        // error.
                        422 -> {
                            try {
                                val error: String? = response.errorBody()?.string()
                                val responsePrdQtd =
                                    Gson().fromJson(
                                        error,
                                        VerificationPrdQtdConferenceResponse::class.java
                                    )
                                view.failureQuantitiesVerification(responsePrdQtd)
                            } catch (ex: Exception) {
                                view.failureAnErrorOccurred()
                            }
                        }
                        else -> view.failureAnErrorOccurred()
                    }
                }
            })
        }
    }

    /**
     * Sends {"order_history": {"history_type_id": 14}} for the current order. A 422 is shown as an
     * already finalized list, and any other non-2xx status is shown as a finalize failure.
     */
    override fun finalizeProductQuantityConference() {
        val order = HashMap<String, Int>()
        order["history_type_id"] = 14
        val mapBody = HashMap<String, Map<String, Int>>()
        mapBody["order_history"] = order

        api.approveOrder(ApplicationSingleton.order!!.id, mapBody)
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view.failureAnErrorOccurred()
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    when (response.code()) {
                        200, 201 -> view.successFinalizeConference()
                        422 -> {
                            view.listAlreadyFinalized()
                        }
                        else -> {
                            view.failureFinalizeConference()
                        }
                    }
                }
            })
    }
}
