package br.com.galtedor.ui.driver.delivery.driverDeliveries;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class DriverDeliveryPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(DriverDeliveryPresenter driverDeliveryPresenter, ApiService apiService) {
        driverDeliveryPresenter.api = apiService;
    }
}
