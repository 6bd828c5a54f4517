/*
 * Fetches loads for the signed-in user from ApiService and passes the outcome to the view. Both
 * fetches read the user, locality and role from ApplicationSingleton, and fall back to the user's
 * first locality or role when none is set. Each request runs on the io scheduler and delivers on
 * the main thread, where the view gets a list, the empty state or an error. Every subscription is
 * kept in one CompositeDisposable.
 */
package br.com.galtedor.ui.checker.checkerHome

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The Application passed in must be a BaseApp, or the cast in init fails; its component fills in
 * api.
 */
class CheckerHomePresenter(context: Context, checkerHomeActivity: CheckerHomeContract.View, applicationComponent: Application) : CheckerHomeContract.Presenter {

    /**
     * Set by the inject call in init, so it holds a value once construction finishes.
     */
    lateinit var api: ApiService
    private var context: Context
    private var view: CheckerHomeContract.View

    // Define CompositeDisposable (List that lets you save Observables and unsubscribe from them in one shot)
    private val subscriptions = CompositeDisposable()

    init {
        this.context = context
        this.view = checkerHomeActivity
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    override fun getLoads() {
        // With no stored user, nothing is requested and the view is not called.
        if (ApplicationSingleton.user != null) {

            val userId = ApplicationSingleton.user!!.user_id
            var localityId = ApplicationSingleton.localityId
            var roleId = ApplicationSingleton.roleId
            // The fallback reads the first entry, so the user must have a non-null, non-empty
            // localities list (and roles list below).
            if (localityId == null) {
                localityId = ApplicationSingleton.user!!.localities!![0].id
            }
            if (roleId == null) {
                roleId = ApplicationSingleton.user!!.roles[0].id
            }
            // The paging arguments are fixed at 1 and 14.
            this.subscriptions.add(api.getPagedUserLoads(userId, localityId, 1, 14, roleId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ loads ->
                        if(loads.loads.isEmpty()){
                            view.loadsEmpty()
                        }else{
                            view.listLoads(loads.loads)
                        }
                    }) {
                        view.onError()
                    }
            )
        }
    }

    override fun getLoadsFiltered(text: String, filterType: String) {
        if (ApplicationSingleton.user != null) {
            var localityId = ApplicationSingleton.localityId
            if (localityId == null) {
                localityId = ApplicationSingleton.user!!.localities!![0].id
            }
            this.subscriptions.add(api.makeLoadsSearch(ApplicationSingleton.user?.user_id ?: 0, localityId, searchType = filterType, search = text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loads ->
                    when {
                        // Covers a null response as well as an empty list.
                        loads?.loads.isNullOrEmpty() -> view.loadsEmpty()
                        else -> view.listLoads(loads.loads)
                    }
                }) { e ->
                    if(e.message?.contains("422") == true)
                        // Reached when the failure message contains "422": such failures show the
                        // empty state instead of the error.
                        view.loadsEmpty()
                    else
                        view.onError()
                }
            )
        }
    }

}
