/*
 * Fetches a delivery's products through the injected ApiService and tells the view whether the
 * sorted list came back empty, filled, or failed.
 */
package br.com.galtedor.ui.driver.delivery.driverProducts

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.driver.ResponseDriverProduct

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class DriverProductsPresenter(private var context: Context, private var view: DriverProductsContract.View, private var applicationComponent: Application) :
        DriverProductsContract.Presenter {

    private val subscriptions = CompositeDisposable()

    @Inject
    lateinit var api: ApiService

    /**
     * This fills api from the BaseApp component, so the Application passed in must be a BaseApp or
     * the cast throws. getProducts depends on this having run first.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getProducts(loadID: Int, deliverySequence: Int, clientID: Int) {
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // the view callbacks can update the UI. The error value is dropped, and only onError is
        // called.
        subscriptions.add(
                api.getProductsDriver(
                        loadID,
                        deliverySequence,
                        clientID
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response: ResponseDriverProduct ->
                            if(response.sorted_delivery_products.isEmpty()){
                                view.onEmptyProducts()
                            }
                            else{
                                view.listProducts(response.sorted_delivery_products)
                            }
                        }, { _ ->
                            view.onError()
                        })

        )
    }

}
