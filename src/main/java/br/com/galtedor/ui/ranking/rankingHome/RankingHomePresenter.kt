/*
 * Loads the top-five ranking for the current locality and role and hands the result to the view.
 * The ids come from ApplicationSingleton, falling back to the user's first locality and role. The
 * request runs on the IO scheduler and its result returns on the main thread.
 */
package br.com.galtedor.ui.ranking.rankingHome

import android.app.Application
import android.content.Context

import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.utils.ApplicationSingleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class RankingHomePresenter(
        private val context: Context,
        rankingView: RankingHomeContract.View,
        applicationComponent: Application) : RankingHomeContract.Presenter {

    /**
     * Kotlin runs this block before the property initializers below it, so api is filled here;
     * getRanking would throw UninitializedPropertyAccessException if injection left it unset.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    private val view            : RankingHomeContract.View = rankingView
    private val subscriptions   : CompositeDisposable      = CompositeDisposable()
    @Inject
    lateinit var api            : ApiService

    override fun getRanking() {

        // A chosen id wins over the user's list; for example, with localityId null and user
        // localities [7, 9], idLocality is 7. A null user or list throws, and so does an empty
        // list.
        val idLocality : Int = if(ApplicationSingleton.localityId == null) ApplicationSingleton.user!!.localities!![0].id else ApplicationSingleton.localityId!!
        val idRole     : Int = if(ApplicationSingleton.roleId     == null) ApplicationSingleton.user!!.roles     !![0].id else ApplicationSingleton.roleId!!

        // The disposable is kept in subscriptions; success passes only the rankings list to the
        // view, and any error calls onError with no detail.
        subscriptions.add(
                api.getRankingTopFive(idLocality, true, idRole)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    view.listRanking(it.rankings)
                                },{
                                    view.onError()
                                }
                        )
        )
    }

}
