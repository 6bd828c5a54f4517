/*
 * Assigns the given ApiService directly to the base presenter's api field.
 */
package br.com.galtedor.ui.base;

import br.com.galtedor.api.ApiService;

public final class BasePresenter_MembersInjector {
    public static void injectApi(BasePresenter basePresenter, ApiService apiService) {
        basePresenter.api = apiService;
    }
}
