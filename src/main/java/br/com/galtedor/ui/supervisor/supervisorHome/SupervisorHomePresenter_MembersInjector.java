package br.com.galtedor.ui.supervisor.supervisorHome;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class SupervisorHomePresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(SupervisorHomePresenter supervisorHomePresenter, ApiService apiService) {
        supervisorHomePresenter.api = apiService;
    }
}
