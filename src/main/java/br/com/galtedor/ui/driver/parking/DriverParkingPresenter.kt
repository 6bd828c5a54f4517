/*
 * Fetches the driver's loads and sends parking requests, reporting each outcome to the view. Loads
 * come through an Rx stream that runs on the io scheduler and delivers results on the main thread.
 * Parking uses Retrofit's enqueue, which on Android calls back on the main thread by default. The
 * API service is injected during construction.
 */
package br.com.galtedor.ui.driver.parking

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

class DriverParkingPresenter(
        private val context: Context,
        driverView: DriverParkingContract.View,
        applicationComponent: Application
) : DriverParkingContract.Presenter {

    private var view = driverView
    private val subscriptions = CompositeDisposable()

    @Inject lateinit var api: ApiService

    /**
     * The application must be a BaseApp, otherwise this cast throws and the presenter cannot be
     * built.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }


    override fun getLoads() {
        // Uses the selected locality if one is set, otherwise the first locality of the user. It
        // throws if the user or its localities are null, and if the list is empty.
        val localityId = ApplicationSingleton.localityId ?: ApplicationSingleton.user!!.localities!![0].id
        // The loads are sorted ascending by parked before being passed with filtered = false, so
        // the view caches them as the full list.
        subscriptions.add(
            api.getSequenceLoads(localityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ driverLoads ->
                    this.view.listLoads(driverLoads.loads.sortedBy { it.parked }, filtered = false)
                }, {
                    this.view.onError()
                })
        )
    }

    override fun parking(id: Int) {
        api.parkLoad(id).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                this@DriverParkingPresenter.view.parkFailed()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // A response outside the 2xx range counts as a failed parking, the same as a
                // network failure.
                if(response.isSuccessful) {
                    this@DriverParkingPresenter.view.parkSuccess()
                } else {
                    this@DriverParkingPresenter.view.parkFailed()
                }
            }
        })
    }

}
