package br.com.galtedor.ui.driver.delivery.driverProducts;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class DriverProductsPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(DriverProductsPresenter driverProductsPresenter, ApiService apiService) {
        driverProductsPresenter.api = apiService;
    }
}
