/*
 * Stores the given ApiService in the presenter's api field by plain assignment; a null argument is
 * kept as is.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateDetail;

import br.com.galtedor.api.ApiService;

public final class CheckerGateDetailPresenter_MembersInjector {
    public static void injectApi(CheckerGateDetailPresenter checkerGateDetailPresenter, ApiService apiService) {
        checkerGateDetailPresenter.api = apiService;
    }
}
