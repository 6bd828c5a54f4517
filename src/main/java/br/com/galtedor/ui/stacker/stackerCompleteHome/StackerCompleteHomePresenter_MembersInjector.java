package br.com.galtedor.ui.stacker.stackerCompleteHome;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class StackerCompleteHomePresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(StackerCompleteHomePresenter stackerCompleteHomePresenter, ApiService apiService) {
        stackerCompleteHomePresenter.api = apiService;
    }
}
