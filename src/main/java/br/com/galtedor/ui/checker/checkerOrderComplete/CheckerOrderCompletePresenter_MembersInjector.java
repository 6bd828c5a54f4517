/*
 * Stores the provided ApiService in the presenter's api field; the same instance is kept by
 * reference, not copied.
 */
package br.com.galtedor.ui.checker.checkerOrderComplete;

import br.com.galtedor.api.ApiService;

public final class CheckerOrderCompletePresenter_MembersInjector {
    public static void injectApi(CheckerOrderCompletePresenter checkerOrderCompletePresenter, ApiService apiService) {
        checkerOrderCompletePresenter.api = apiService;
    }
}
