package br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class SupervisorBlindConferencePresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(SupervisorBlindConferencePresenter supervisorBlindConferencePresenter, ApiService apiService) {
        supervisorBlindConferencePresenter.api = apiService;
    }
}
