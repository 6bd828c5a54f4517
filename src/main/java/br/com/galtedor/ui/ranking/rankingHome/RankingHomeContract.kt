/*
 * Declares the request the home ranking screen makes of its presenter and the two callbacks
 * through which results or failures come back.
 */
package br.com.galtedor.ui.ranking.rankingHome

import br.com.galtedor.models.WorkedList
import br.com.galtedor.ui.base.BaseContract

interface RankingHomeContract {

    interface Presenter {
        fun getRanking()
    }

    interface View : BaseContract.View {
        fun onError()
        fun listRanking(listRanking: List<WorkedList>)
    }
}
