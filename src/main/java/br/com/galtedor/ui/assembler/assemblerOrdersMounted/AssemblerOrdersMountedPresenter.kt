/*
 * Fetches the current user's mounted-order counts and reports them to the view. The constructor
 * injects the api through the application's component, so the Application passed in must be a
 * BaseApp or the cast fails. The request runs on the io scheduler and delivers on the main thread.
 * The request is kept in a CompositeDisposable that onDestroy clears.
 */
package br.com.galtedor.ui.assembler.assemblerOrdersMounted

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class AssemblerOrdersMountedPresenter (
    private var context: Context,
    assemblerOrdersMountedView: AssemblerOrdersMountedContract.View,
    applicationComponent: Application
) : AssemblerOrdersMountedContract.Presenter {

    private var view: AssemblerOrdersMountedContract.View = assemblerOrdersMountedView
    private val subscriptions = CompositeDisposable()

    @Inject
    lateinit var api: ApiService

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    /**
     * Requires ApplicationSingleton.user to be set, or the assertion throws before any request
     * starts. A non-empty result goes to listQtdOrdersMounted, an empty one goes to emptyOrders,
     * and any error goes to onError.
     */
    override fun getQtdOrdersMounted() {
        subscriptions.add(api.getQtdOrdersMounted(ApplicationSingleton.user!!.name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ordersMounted ->
                    if(ordersMounted.isNotEmpty())
                        view.listQtdOrdersMounted(ordersMounted)
                    else
                        view.emptyOrders()
                },
                {
                    view.onError()
                })
        )
    }

    /**
     * clear disposes the pending subscriptions but leaves the container usable, so a later
     * getQtdOrdersMounted call can still add to it.
     */
    override fun onDestroy() {
        subscriptions.clear()
    }
}
