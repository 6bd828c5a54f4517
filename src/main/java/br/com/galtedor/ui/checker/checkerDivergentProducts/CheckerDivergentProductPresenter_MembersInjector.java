/*
 * Injects the ApiService by assigning it to the presenter's api field, replacing any reference the
 * field held before.
 */
package br.com.galtedor.ui.checker.checkerDivergentProducts;

import br.com.galtedor.api.ApiService;

public final class CheckerDivergentProductPresenter_MembersInjector {
    public static void injectApi(CheckerDivergentProductPresenter checkerDivergentProductPresenter, ApiService apiService) {
        checkerDivergentProductPresenter.api = apiService;
    }
}
