/*
 * Fills the barcode presenter's api field with the given ApiService by plain assignment; calling
 * it again simply replaces the stored reference.
 */
package br.com.galtedor.ui.assembler.assemblerProducts.assemblerProductsBarcodeScan;

import br.com.galtedor.api.ApiService;

public final class AssemblerProductBarcodePresenter_MembersInjector {
    public static void injectApi(AssemblerProductBarcodePresenter assemblerProductBarcodePresenter, ApiService apiService) {
        assemblerProductBarcodePresenter.api = apiService;
    }
}
