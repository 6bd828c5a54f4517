/*
 * Fetches the loads for the checker gate list and hands them to the view. Both methods take the
 * role id and locality id from ApplicationSingleton, falling back to the stored user's first role
 * and first locality. They then run the API call on the IO scheduler and deliver the result on the
 * main thread to view.listLoads, or call view.onError on any failure. The ApiService field is
 * filled by the application component in init, so the Application passed in must be a BaseApp.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateHome

import android.app.Application

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class CheckerGatePresenter(
    checkerGateView: CheckerGateContract.View,
    applicationComponent: Application
): CheckerGateContract.Presenter {
    @Inject
    lateinit var api: ApiService

    private val subscriptions = CompositeDisposable()
    private val view = checkerGateView

    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    /**
     * Does nothing when no user is stored in ApplicationSingleton; a null status is passed to the
     * API unchanged.
     */
    override fun getLoads(status: Int?) {
        val user = ApplicationSingleton.user
        user?.let {
            val roleId = if (ApplicationSingleton.roleId == null) {
                it.roles[0].id
            } else ApplicationSingleton.roleId!!

            // The fallback expects the user to have a non-null, non-empty localities list.
            val localityId = if (ApplicationSingleton.localityId == null) {
                it.localities!![0].id
            } else ApplicationSingleton.localityId!!
            
            // Each subscription is kept in the presenter's CompositeDisposable.
            subscriptions.add(
                api.getLoadsExpedition(localityId, roleId, status)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ res ->
                        view.listLoads(res.loads)
                    },
                        {
                            view.onError()
                        }
                    )
            )
        }
    }

    override fun getLoadFiltered(status: Int?, text: String, filterType: String) {
        val user = ApplicationSingleton.user
        user?.let {

            val roleId = if (ApplicationSingleton.roleId == null) {
                it.roles[0].id
            } else ApplicationSingleton.roleId!!

            val localityId = if (ApplicationSingleton.localityId == null) {
                it.localities!![0].id
            } else ApplicationSingleton.localityId!!
            // The ids are picked as in getLoads; text and filterType are sent to the API along
            // with the status.
            subscriptions.add(
                api.getLoadsExpeditionFiltered(roleId, localityId, status, filterType, text)

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ res ->
                        view.listLoads(res.loads)
                    },
                        {
                            view.onError()
                        }
                    )
            )

        }
    }
}
