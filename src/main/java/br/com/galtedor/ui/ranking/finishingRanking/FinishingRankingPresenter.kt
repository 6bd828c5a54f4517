/*
 * Loads a ranking over Retrofit for the finishing screen and reports the outcome to its view. The
 * API service is injected from the application's component at construction. Each getRanking call
 * enqueues one asynchronous request, and its result goes to listRanking or onError.
 */
package br.com.galtedor.ui.ranking.finishingRanking

import android.app.Application
import android.content.Context
import br.com.galtedor.BaseApp
import br.com.galtedor.api.ApiService
import br.com.galtedor.models.RankingData
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FinishingRankingPresenter(private var context: Context, rankingView: FinishingRankingContract.View, applicationComponent: Application){
    private var view: FinishingRankingContract.View = rankingView
    private val  subscriptions = CompositeDisposable()
    /**
     * Set by the injection in init, so it is filled before any getRanking call can run.
     */
    lateinit var api: ApiService

    /**
     * The Application passed in must be a BaseApp, otherwise this cast throws at construction.
     */
    init {
        (applicationComponent as BaseApp).applicationComponent.inject(this)
    }

    fun getRanking(length: Int, adminRanking: Boolean) {
        val requestCall = api.getRanking(length, adminRanking)

        // enqueue returns at once; exactly one of the two callbacks below later answers this
        // request.
        requestCall.enqueue(object: Callback<RankingData> {
            override fun onFailure(call: Call<RankingData>, t: Throwable) {
                view.onError()
            }

            override fun onResponse(call: Call<RankingData>, response: Response<RankingData>) {
                // A response without a body, including an HTTP error, is reported through onError.
                if(response?.body() != null){
                    view.listRanking(response.body()!!)
                } else {
                    view.onError()
                }
            }

        })

    }
}
