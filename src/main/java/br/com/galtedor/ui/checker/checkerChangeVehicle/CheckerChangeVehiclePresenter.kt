/*
 * Runs the two requests for the change-vehicle screen. It searches vehicles with RxJava, doing the
 * work on the io scheduler and delivering results on the Android main thread, and it updates a
 * load's vehicle through a Retrofit callback. The ApiService is injected in init from the
 * application component of BaseApp, so the Application passed in must be a BaseApp or the cast
 * throws. Search subscriptions are gathered in a CompositeDisposable.
 */
package br.com.galtedor.ui.checker.checkerChangeVehicle

import android.app.Application

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckerChangeVehiclePresenter(
    checkerOrderActivity: CheckerChangeVehicleContract.View,
    applicationComponent: Application
) :  CheckerChangeVehicleContract.Presenter {
    private var view: CheckerChangeVehicleContract.View = checkerOrderActivity

    @Inject lateinit var api: ApiService

    private val subscriptions = CompositeDisposable()
    init {
        (applicationComponent as BaseApp)
            .applicationComponent
            .inject(this)
    }

    override fun getVehicles(searchParameter: String) {
        subscriptions.add(
            api.getVehiclesByParams(searchParameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null response and an empty vehicle list are both reported through
                    // vehicleIsEmpty.
                    if (it != null && !it.vehicles.isEmpty()) {
                        view.listVehicles(it.vehicles)
                    } else {
                        view.vehicleIsEmpty()
                    }
                }, {
                    // Any error in the search stream, such as a network failure, is reported
                    // through onError.
                    view.onError()
                })
        )
    }

    override fun updateVehicleFromLoad(loadId: Int, vehicleId: Int) {
        // The request body is a one-entry map with the key "vehicle_id".
        api.updateVehicleFromLoad(loadId, mapOf("vehicle_id" to vehicleId))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    when (response.code()) {
                        in 200..205 -> {
                            view.changeSuccess()
                        }
                        else -> {
                            view.changeFailed()
                        }
                    }
                }

                // Called when no HTTP response arrives, such as on a network error. It is reported
                // the same way as a rejected status.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    view.changeFailed()
                }
            })
    }

}
