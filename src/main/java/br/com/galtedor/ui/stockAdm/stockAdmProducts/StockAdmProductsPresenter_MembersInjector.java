package br.com.galtedor.ui.stockAdm.stockAdmProducts;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class StockAdmProductsPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(StockAdmProductsPresenter stockAdmProductsPresenter, ApiService apiService) {
        stockAdmProductsPresenter.api = apiService;
    }
}
