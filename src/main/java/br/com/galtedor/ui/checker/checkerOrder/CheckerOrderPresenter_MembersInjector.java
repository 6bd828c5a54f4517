/*
 * Assigns the given ApiService straight to the presenter's api field without validating it.
 */
package br.com.galtedor.ui.checker.checkerOrder;

import br.com.galtedor.api.ApiService;

public final class CheckerOrderPresenter_MembersInjector {
    public static void injectApi(CheckerOrderPresenter checkerOrderPresenter, ApiService apiService) {
        checkerOrderPresenter.api = apiService;
    }
}
