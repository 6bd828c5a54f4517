/*
 * Assigns the provided ApiService to the presenter's api field; a null argument is stored
 * unchanged, as is any other value.
 */
package br.com.galtedor.ui.assembler.assemblerProducts;

import br.com.galtedor.api.ApiService;

public final class AssemblerProductsPresenter_MembersInjector {
    public static void injectApi(AssemblerProductsPresenter assemblerProductsPresenter, ApiService apiService) {
        assemblerProductsPresenter.api = apiService;
    }
}
