/*
 * Writes the given ApiService into the presenter's api field, so reads of that field after this
 * call see this instance.
 */
package br.com.galtedor.ui.assembler.assemblerOrdersMounted;

import br.com.galtedor.api.ApiService;

public final class AssemblerOrdersMountedPresenter_MembersInjector {
    public static void injectApi(AssemblerOrdersMountedPresenter assemblerOrdersMountedPresenter, ApiService apiService) {
        assemblerOrdersMountedPresenter.api = apiService;
    }
}
