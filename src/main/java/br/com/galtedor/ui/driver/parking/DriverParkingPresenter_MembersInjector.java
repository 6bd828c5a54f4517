package br.com.galtedor.ui.driver.parking;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class DriverParkingPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(DriverParkingPresenter driverParkingPresenter, ApiService apiService) {
        driverParkingPresenter.api = apiService;
    }
}
