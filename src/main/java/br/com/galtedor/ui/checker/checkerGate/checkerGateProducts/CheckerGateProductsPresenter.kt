/*
 * Loads the products that still need checking for a load and either passes them to the view or
 * returns them through a caller's callback. Callers set the public status and loadId fields first,
 * because both methods read them to pick the check type and the endpoint. With SAP integration on
 * and check type 11, the SAP endpoint is queried for the load and its checkinProducts are used.
 * Otherwise the generic endpoint gets the check type as load_step and its expeditionFixedProducts
 * are used. Results are mapped with asDomain on the main thread.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProducts

import android.app.Application

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.MappingNotFoundProducts
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.models.asDomain
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class CheckerGateProductsPresenter(
    applicationComponent: Application,
    checkerGateProductsContract: CheckerGateProductsContract.View
) : CheckerGateProductsContract.Presenter {

    @Inject
    lateinit var api: ApiService

    private val subscriptions = CompositeDisposable()
    private var view: CheckerGateProductsContract.View = checkerGateProductsContract
    var status: Int? = null
    var tripNumber: String? = null
    var loadId: Int? = null

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getProductsToCheckingCheckout() {
        // Status 24 checks type 11, any other status type 12
        val typeCheck = (status ?: -1).let {
            if (it == 24) {
                11
            } else {
                12
            }
        }

        // A null loadId is sent to the SAP endpoint as -1.
        val request: Observable<MappingNotFoundProducts> =
            if (ApplicationSingleton.isSapIntegration && typeCheck == 11) {
                api.getProductsToCheckingCheckoutSapIntegration(
                    loadId = loadId ?: -1
                )
            } else {
                api.getProductsToCheckingCheckout(
                    load_step = typeCheck
                )
            }

        subscriptions.add(
            request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val responseList =
                        if (ApplicationSingleton.isSapIntegration && typeCheck == 11) {
                            response
                                .checkinProducts
                                .asDomain()
                        } else {
                            response
                                .expeditionFixedProducts
                                .asDomain()
                        }
                    view.productsToCheckingResponse(
                        responseList
                    )
                }, {
                    // On failure the view is told through errorInGetProductsToChecking and gets no
                    // list.
                    view.errorInGetProductsToChecking()
                })
        )
    }

    /**
     * Makes the same request as getProductsToCheckingCheckout, but the list goes to onComplete and
     * the view is not called.
     */
    override fun getProductsToCheckingCheckoutAndReturn(
        onComplete: (List<ProductNotFound>) -> Unit,
    ) {
        val typeCheck = (status ?: -1).let {
            if (it == 24) {
                11
            } else {
                12
            }
        }
        val request: Observable<MappingNotFoundProducts> =
            if (ApplicationSingleton.isSapIntegration && typeCheck == 11) {
                api.getProductsToCheckingCheckoutSapIntegration(
                    loadId = loadId ?: -1
                )
            } else {
                api.getProductsToCheckingCheckout(
                    load_step = typeCheck
                )
            }
        subscriptions.add(
            request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val responseList =
                        if (ApplicationSingleton.isSapIntegration && typeCheck == 11) {
                            response
                                .checkinProducts
                                .asDomain()
                        } else {
                            response
                                .expeditionFixedProducts
                                .asDomain()
                        }
                    onComplete(responseList)
                }, {
                    // A failed request also reports an empty list, so the callback cannot tell a
                    // failure from a load with no products.
                    onComplete(emptyList())
                })
        )
    }
}
