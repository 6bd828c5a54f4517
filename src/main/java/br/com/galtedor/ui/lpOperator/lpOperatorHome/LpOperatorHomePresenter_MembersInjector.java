package br.com.galtedor.ui.lpOperator.lpOperatorHome;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class LpOperatorHomePresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(LpOperatorHomePresenter lpOperatorHomePresenter, ApiService apiService) {
        lpOperatorHomePresenter.api = apiService;
    }
}
