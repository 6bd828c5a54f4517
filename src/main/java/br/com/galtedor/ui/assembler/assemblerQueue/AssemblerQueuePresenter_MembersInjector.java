/*
 * Sets the presenter's api field to the given ApiService, with no validation of the argument
 * before storing it.
 */
package br.com.galtedor.ui.assembler.assemblerQueue;

import br.com.galtedor.api.ApiService;

public final class AssemblerQueuePresenter_MembersInjector {
    public static void injectApi(AssemblerQueuePresenter assemblerQueuePresenter, ApiService apiService) {
        assemblerQueuePresenter.api = apiService;
    }
}
