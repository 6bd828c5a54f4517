/*
 * Assigns the provided ApiService to the presenter's api field; repeated calls leave only the
 * latest instance stored.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProducts;

import br.com.galtedor.api.ApiService;

public final class CheckerGateProductsPresenter_MembersInjector {
    public static void injectApi(CheckerGateProductsPresenter checkerGateProductsPresenter, ApiService apiService) {
        checkerGateProductsPresenter.api = apiService;
    }
}
