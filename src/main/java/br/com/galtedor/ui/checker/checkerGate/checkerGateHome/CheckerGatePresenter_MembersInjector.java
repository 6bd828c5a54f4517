/*
 * Sets the gate presenter's api field to the supplied ApiService through direct field assignment.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateHome;

import br.com.galtedor.api.ApiService;

public final class CheckerGatePresenter_MembersInjector {
    public static void injectApi(CheckerGatePresenter checkerGatePresenter, ApiService apiService) {
        checkerGatePresenter.api = apiService;
    }
}
