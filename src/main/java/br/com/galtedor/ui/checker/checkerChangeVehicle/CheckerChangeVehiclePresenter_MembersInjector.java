/*
 * Writes the provided ApiService into the presenter's api field; the instance is stored by
 * reference, not copied.
 */
package br.com.galtedor.ui.checker.checkerChangeVehicle;

import br.com.galtedor.api.ApiService;

public final class CheckerChangeVehiclePresenter_MembersInjector {
    public static void injectApi(CheckerChangeVehiclePresenter checkerChangeVehiclePresenter, ApiService apiService) {
        checkerChangeVehiclePresenter.api = apiService;
    }
}
