/*
 * Places the supplied ApiService in the presenter's api field, replacing any reference held
 * before.
 */
package br.com.galtedor.ui.checker.checkerHome;

import br.com.galtedor.api.ApiService;

public final class CheckerHomePresenter_MembersInjector {
    public static void injectApi(CheckerHomePresenter checkerHomePresenter, ApiService apiService) {
        checkerHomePresenter.api = apiService;
    }
}
