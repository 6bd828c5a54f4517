/*
 * Sets the presenter's api field to the supplied ApiService, overwriting whatever it previously
 * held.
 */
package br.com.galtedor.ui.checker.checkerProduct;

import br.com.galtedor.api.ApiService;

public final class CheckerProductPresenter_MembersInjector {
    public static void injectApi(CheckerProductPresenter checkerProductPresenter, ApiService apiService) {
        checkerProductPresenter.api = apiService;
    }
}
