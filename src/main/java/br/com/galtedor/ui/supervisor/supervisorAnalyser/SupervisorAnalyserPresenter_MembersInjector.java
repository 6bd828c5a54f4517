package br.com.galtedor.ui.supervisor.supervisorAnalyser;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class SupervisorAnalyserPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(SupervisorAnalyserPresenter supervisorAnalyserPresenter, ApiService apiService) {
        supervisorAnalyserPresenter.api = apiService;
    }
}
