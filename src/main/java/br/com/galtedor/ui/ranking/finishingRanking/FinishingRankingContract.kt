/*
 * Declares the callbacks FinishingRankingPresenter uses to hand its screen a ranking result or a
 * load failure.
 */
package br.com.galtedor.ui.ranking.finishingRanking

import br.com.galtedor.models.RankingData
import br.com.galtedor.ui.base.BaseContract

interface FinishingRankingContract {
    interface View : BaseContract.View {
        fun onError()
        fun listRanking(rankingData: RankingData)
    }
}
