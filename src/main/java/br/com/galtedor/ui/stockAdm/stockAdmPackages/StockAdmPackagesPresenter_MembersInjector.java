package br.com.galtedor.ui.stockAdm.stockAdmPackages;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class StockAdmPackagesPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(StockAdmPackagesPresenter stockAdmPackagesPresenter, ApiService apiService) {
        stockAdmPackagesPresenter.api = apiService;
    }
}
