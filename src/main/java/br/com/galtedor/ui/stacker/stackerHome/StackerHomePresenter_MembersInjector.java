package br.com.galtedor.ui.stacker.stackerHome;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class StackerHomePresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(StackerHomePresenter stackerHomePresenter, ApiService apiService) {
        stackerHomePresenter.api = apiService;
    }
}
