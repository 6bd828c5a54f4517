package br.com.galtedor.ui.ranking.rankingHome;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class RankingHomePresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(RankingHomePresenter rankingHomePresenter, ApiService apiService) {
        rankingHomePresenter.api = apiService;
    }
}
