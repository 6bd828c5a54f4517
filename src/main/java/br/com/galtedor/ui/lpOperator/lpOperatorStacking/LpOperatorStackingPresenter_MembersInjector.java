package br.com.galtedor.ui.lpOperator.lpOperatorStacking;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class LpOperatorStackingPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(LpOperatorStackingPresenter lpOperatorStackingPresenter, ApiService apiService) {
        lpOperatorStackingPresenter.api = apiService;
    }
}
