package br.com.galtedor.ui.stacker.stackerVehicleLoad;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class StackerVehicleLoadPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(StackerVehicleLoadPresenter stackerVehicleLoadPresenter, ApiService apiService) {
        stackerVehicleLoadPresenter.api = apiService;
    }
}
