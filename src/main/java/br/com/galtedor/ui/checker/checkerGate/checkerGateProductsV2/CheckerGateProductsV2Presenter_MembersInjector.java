/*
 * Writes the given ApiService into the presenter's api field by direct assignment, with no check
 * on the argument.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2;

import br.com.galtedor.api.ApiService;

public final class CheckerGateProductsV2Presenter_MembersInjector {
    public static void injectApi(CheckerGateProductsV2Presenter checkerGateProductsV2Presenter, ApiService apiService) {
        checkerGateProductsV2Presenter.api = apiService;
    }
}
