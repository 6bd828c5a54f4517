package br.com.galtedor.ui.stackerIntegral.stackerIntegralHome;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class StackerIntegralPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(StackerIntegralPresenter stackerIntegralPresenter, ApiService apiService) {
        stackerIntegralPresenter.api = apiService;
    }
}
