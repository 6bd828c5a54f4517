package br.com.galtedor.ui.ranking.finishingRanking;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class FinishingRankingPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(FinishingRankingPresenter finishingRankingPresenter, ApiService apiService) {
        finishingRankingPresenter.api = apiService;
    }
}
