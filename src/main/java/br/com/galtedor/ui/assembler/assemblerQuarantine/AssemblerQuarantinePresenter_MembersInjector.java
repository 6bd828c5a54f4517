/*
 * Places the supplied ApiService into the presenter's api field by direct assignment, overwriting
 * any value already there.
 */
package br.com.galtedor.ui.assembler.assemblerQuarantine;

import br.com.galtedor.api.ApiService;

public final class AssemblerQuarantinePresenter_MembersInjector {
    public static void injectApi(AssemblerQuarantinePresenter assemblerQuarantinePresenter, ApiService apiService) {
        assemblerQuarantinePresenter.api = apiService;
    }
}
