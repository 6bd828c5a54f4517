package br.com.galtedor.ui.login;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class LoginPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(LoginPresenter loginPresenter, ApiService apiService) {
        loginPresenter.api = apiService;
    }
}
