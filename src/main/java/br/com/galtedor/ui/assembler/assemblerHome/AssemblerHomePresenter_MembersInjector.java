/*
 * Injects an ApiService by writing it straight into the presenter's api field, replacing any prior
 * reference.
 */
package br.com.galtedor.ui.assembler.assemblerHome;

import br.com.galtedor.api.ApiService;

public final class AssemblerHomePresenter_MembersInjector {
    public static void injectApi(AssemblerHomePresenter assemblerHomePresenter, ApiService apiService) {
        assemblerHomePresenter.api = apiService;
    }
}
