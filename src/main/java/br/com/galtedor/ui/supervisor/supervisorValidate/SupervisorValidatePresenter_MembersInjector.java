package br.com.galtedor.ui.supervisor.supervisorValidate;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class SupervisorValidatePresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(SupervisorValidatePresenter supervisorValidatePresenter, ApiService apiService) {
        supervisorValidatePresenter.api = apiService;
    }
}
