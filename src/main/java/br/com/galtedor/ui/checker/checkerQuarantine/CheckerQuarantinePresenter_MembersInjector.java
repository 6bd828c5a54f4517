/*
 * Assigns the provided ApiService directly to the presenter's api field, with no null check or
 * copying.
 */
package br.com.galtedor.ui.checker.checkerQuarantine;

import br.com.galtedor.api.ApiService;

public final class CheckerQuarantinePresenter_MembersInjector {
    public static void injectApi(CheckerQuarantinePresenter checkerQuarantinePresenter, ApiService apiService) {
        checkerQuarantinePresenter.api = apiService;
    }
}
