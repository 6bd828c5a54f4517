package br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class SupervisorApproveOrRefusePresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(SupervisorApproveOrRefusePresenter supervisorApproveOrRefusePresenter, ApiService apiService) {
        supervisorApproveOrRefusePresenter.api = apiService;
    }
}
