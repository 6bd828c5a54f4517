/*
 * Loads a load's deliveries and finishes the load through the injected ApiService, reporting each
 * outcome to the view. The list fetch is an Rx stream that runs on the io scheduler, is observed
 * on the main thread and is kept in a CompositeDisposable. Finishing uses an enqueued Retrofit
 * Call. The api field is filled in init, so it must come before either method is used.
 */
package br.com.galtedor.ui.driver.delivery.driverDeliveries

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DriverDeliveryPresenter(
        private var context: Context,
        private var view: DriverDeliveryContract.View,
        applicationComponent: Application)
    : DriverDeliveryContract.Presenter  {
    private val subscriptions = CompositeDisposable()
    @Inject
    lateinit var api: ApiService

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getDeliveriesDriver(loadId: Int) {
        // Uses the selected locality and otherwise falls back to the first locality of the user,
        // which requires the user and its localities to be non-null and non-empty.
        val localityId = if (ApplicationSingleton.localityId == null) {ApplicationSingleton.user!!.localities!![0].id} else {ApplicationSingleton.localityId!!}
        subscriptions.add(
                api.getDeliveriesDriver(loadId, localityId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                           // A null deliveries list and an empty one both go to the empty state,
                           // which makes the !! in the else branch hold.
                           if (it.deliveries.isNullOrEmpty())
                               view.onEmptyDeliveries()
                            else
                               view.listDeliveries(it.deliveries!!)
                        },{
                            // Any error from the request or its parsing ends in onError.
                            view.onError()
                        }))
    }

    override fun finishDelivery(loadId: Int) {
        api.finishDriverDelivery(loadId).enqueue(object :
            Callback<Any> {
            // Called for network or conversion failures, with no HTTP response.
            override fun onFailure(call: Call<Any>, t: Throwable) {
                view.finishDeliveryFailed()
            }

            override fun onResponse(
                call: Call<Any>,
                response: Response<Any>
            ) {
                // isSuccessful means a status of 200 to 299, so for example a 404 or a 500 is
                // reported as finishDeliveryFailed.
                if (response.isSuccessful) {
                    view.finishDeliverySuccess()
                } else
                    view.finishDeliveryFailed()
            }
        })
    }

}
