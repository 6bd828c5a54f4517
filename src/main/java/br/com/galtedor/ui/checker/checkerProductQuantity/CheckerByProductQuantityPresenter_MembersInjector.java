/*
 * Writes the supplied ApiService into the presenter's api field by plain assignment, so a second
 * call replaces the first.
 */
package br.com.galtedor.ui.checker.checkerProductQuantity;

import br.com.galtedor.api.ApiService;

public final class CheckerByProductQuantityPresenter_MembersInjector {
    public static void injectApi(CheckerByProductQuantityPresenter checkerByProductQuantityPresenter, ApiService apiService) {
        checkerByProductQuantityPresenter.api = apiService;
    }
}
