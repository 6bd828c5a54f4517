/*
 * Loads blocked orders for the current locality through ApiService and reports them to the view as
 * a list, as empty, or as an error. The request runs on the IO scheduler and its result is
 * observed on the Android main thread, so view calls happen on the UI thread. api is injected from
 * BaseApp's component in init. Each request is held in a CompositeDisposable until onDestroy
 * clears it.
 */
package br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome

import android.app.Application

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * The Application passed in must be a BaseApp, because init casts it to reach the injection
 * component.
 */
class SupervisorBlindConferencePresenter(
    supervisorBlindConferenceHomeActivity: SupervisorBlindConferenceContract.View,
    applicationComponent: Application
) : SupervisorBlindConferenceContract.Presenter {

    private var view: SupervisorBlindConferenceContract.View = supervisorBlindConferenceHomeActivity
    private val subscriptions: CompositeDisposable = CompositeDisposable()
    @Inject
    lateinit var api: ApiService

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getOrdersFiltered(text: String, filterType: String) {
        val logged = ApplicationSingleton.user
        // With no logged user, no request is made and the view gets no callback.
        if(logged != null) {
            // ApplicationSingleton.localityId is used when set. Otherwise the id comes from the
            // first entry in the user's localities.
            val localityId: Int = ApplicationSingleton.localityId ?: ApplicationSingleton.user!!.localities!!.get(0).id
            subscriptions.add(
                api.getOrdersBlockedFiltered(localityId, 0, 0, filterType, text)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { orders ->
                            if(orders.orders.isEmpty()) {
                                // An empty orders list goes to emptyList and a non-empty one to
                                // listOrders, so exactly one of them is called per successful
                                // response.
                                this.view.emptyList()
                            } else {
                                this.view.listOrders(orders.orders)
                            }
                        },
                        { _ ->
                            this.view.onError()
                        }
                    )
            )
        }
    }

    override fun onDestroy() {
        // clear disposes every pending request, so none calls the view after the screen closes.
        subscriptions.clear()
    }
}
