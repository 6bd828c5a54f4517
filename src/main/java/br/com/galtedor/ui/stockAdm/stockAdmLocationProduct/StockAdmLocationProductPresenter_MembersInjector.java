package br.com.galtedor.ui.stockAdm.stockAdmLocationProduct;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class StockAdmLocationProductPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(StockAdmLocationProductPresenter stockAdmLocationProductPresenter, ApiService apiService) {
        stockAdmLocationProductPresenter.api = apiService;
    }
}
