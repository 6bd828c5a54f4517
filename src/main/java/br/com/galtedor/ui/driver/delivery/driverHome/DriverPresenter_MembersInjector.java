package br.com.galtedor.ui.driver.delivery.driverHome;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class DriverPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(DriverPresenter driverPresenter, ApiService apiService) {
        driverPresenter.api = apiService;
    }
}
