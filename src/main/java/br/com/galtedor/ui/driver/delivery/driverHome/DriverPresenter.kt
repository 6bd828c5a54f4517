/*
 * Fetches the loads for one locality and routes the result to the view. The constructor injects
 * ApiService through the app's component, so api is set before getLoads can run. getLoads picks a
 * locality, runs the request on the io scheduler and delivers the result on the main thread. An
 * empty list goes to onEmptyLoads, a non-empty one to listLoads, and any error to onError.
 */
package br.com.galtedor.ui.driver.delivery.driverHome

import android.app.Application
import android.content.Context
import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.utils.ApplicationSingleton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class DriverPresenter(context: Context, driverView: DriverContract.View, applicationComponent: Application) : DriverContract.Presenter {

    @Inject
    lateinit var api: ApiService

    private var view: DriverContract.View = driverView
    private val subscriptions = CompositeDisposable()
    private var context: Context = context

    /**
     * The cast requires the Application to be a BaseApp. Without this injection, api stays
     * uninitialized and getLoads would throw.
     */
    init {
            (applicationComponent as BaseApp).applicationComponent.inject(this)
        }

    override fun getLoads() {
        // When no locality is selected, the user's first locality is used. That requires user and
        // localities to be non-null and the list to be non-empty.
        val localityID = if (ApplicationSingleton.localityId == null)
            ApplicationSingleton.user!!.localities!![0].id
        else
           ApplicationSingleton.localityId!!

        // Each call adds a new disposable to subscriptions, including calls made by
        // pull-to-refresh.
        subscriptions.add(
            api.getLoadsDriver(localityID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
               .subscribe(
                   {
                       if (it.loads.isEmpty()) {
                           view.onEmptyLoads()
                       } else {
                           view.listLoads(it.loads)
                       }
                    }, {
                       view.onError()
                   }
                )
        )
    }
}
