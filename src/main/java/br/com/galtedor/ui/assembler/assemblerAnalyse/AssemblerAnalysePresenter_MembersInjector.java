/*
 * Stores the supplied ApiService in the presenter's api field by direct assignment, replacing
 * whatever the field held before.
 */
package br.com.galtedor.ui.assembler.assemblerAnalyse;

import br.com.galtedor.api.ApiService;

public final class AssemblerAnalysePresenter_MembersInjector {
    public static void injectApi(AssemblerAnalysePresenter assemblerAnalysePresenter, ApiService apiService) {
        assemblerAnalysePresenter.api = apiService;
    }
}
