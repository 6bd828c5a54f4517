/*
 * Injects the given ApiService by assigning it to the presenter's api field; a null argument is
 * stored unchanged.
 */
package br.com.galtedor.ui.checker.checkerProductNotFound;

import br.com.galtedor.api.ApiService;

public final class SelectProductNotFoundPresenter_MembersInjector {
    public static void injectApi(SelectProductNotFoundPresenter selectProductNotFoundPresenter, ApiService apiService) {
        selectProductNotFoundPresenter.api = apiService;
    }
}
