/*
 * Fetches stacker loads for the current user through ApiService with RxJava: work runs on the io
 * scheduler and results arrive on the main thread. Each result goes to exactly one of the view's
 * listLoads, onEmptyLoads or onError. User, locality and role come from ApplicationSingleton,
 * where a stored locality or role overrides the user's first entry. Every request is kept in one
 * CompositeDisposable so onDestroy can clear them all. Mock users get static data with no network
 * call.
 */
package br.com.galtedor.ui.stacker.stackerHome

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.Load
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.utils.Mock

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class StackerHomePresenter(context: Context, stackerHomeView: StackerHomeContract.View,
                           applicationComponent: Application
): StackerHomeContract.Presenter {

    /**
     * Filled by the injection in init. The application passed in must be a BaseApp, or the cast
     * throws.
     */
    @Inject
    lateinit var api: ApiService

    private var context: Context = context
    private var view: StackerHomeContract.View = stackerHomeView
    private var application: Application = applicationComponent

    private val subscriptions = CompositeDisposable()

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    /**
     * With no user in ApplicationSingleton, nothing is requested and no view method is called.
     */
    override fun getLoads() {
        val info = ApplicationSingleton.user
        info?.let { user ->
            if (user.isMock) {
                view.listLoads(Mock.getLoadResponse().loads)
            } else {
                // Without a stored override, this uses the first locality and the first role, so
                // the user must have at least one of each.
                val localityId = ApplicationSingleton.localityId ?: user.localities!![0].id
                val roleId = ApplicationSingleton.roleId ?: ApplicationSingleton.user!!.roles[0].id

                // Always asks for page 1 with 15 loads.
                subscriptions.add(api
                    .getPagedUserLoads(userId = user.user_id, localityId = localityId, page = 1, quantity = 15, role = roleId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response != null && !response.loads.isEmpty())
                            // A null response or an empty loads list goes to onEmptyLoads instead.
                            view.listLoads(response.loads)
                        else
                            view.onEmptyLoads()
                    }, { e ->
                        e.toString()
                        view.onError()
                    })
                )
            }
        }
    }

    override fun getLoadFiltered(text: String, filterType: String) {
        val info = ApplicationSingleton.user
        val userId = info?.user_id
        // Unlike getLoads, this does not check the user first. It needs a stored localityId or a
        // user with at least one locality, and a missing user id is sent as 0.
        val localityId = ApplicationSingleton.localityId ?: ApplicationSingleton.user!!.localities!![0].id

        // page and per_page are left at the service's defaults
        subscriptions.add(api
            .makeLoadsSearch(id = userId ?: 0, localityId = localityId, searchType = filterType, search = text)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null && !response.loads.isEmpty()) {
                    view.listLoads(response.loads)
                } else {
                    view.onEmptyLoads()
                }
            }, { e ->
                e.toString()
                // A message containing "422" is shown as "nothing found" rather than as an error;
                // a null message is shown as an error.
                if (e.message?.contains("422") == true)
                    view.onEmptyLoads()
                else
                    view.onError()
            }))
    }

    /**
     * Stops the periodic refresh and stores the load before the view navigates to the vehicle load
     * screen.
     */
    override fun onItemClicked(load: Load) {
        view.stopConstantRefresh()
        ApplicationSingleton.load = load
        view.startVehicleLoadActivity()
    }

    override fun onDestroy() {
        // clear disposes every pending request but leaves the container usable for later requests.
        subscriptions.clear()
    }

}
