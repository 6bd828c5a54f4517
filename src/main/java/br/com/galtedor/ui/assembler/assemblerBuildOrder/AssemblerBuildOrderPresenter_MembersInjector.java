/*
 * Sets the presenter's api field to the given ApiService; the argument is assigned as is, without
 * any null check.
 */
package br.com.galtedor.ui.assembler.assemblerBuildOrder;

import br.com.galtedor.api.ApiService;

public final class AssemblerBuildOrderPresenter_MembersInjector {
    public static void injectApi(AssemblerBuildOrderPresenter assemblerBuildOrderPresenter, ApiService apiService) {
        assemblerBuildOrderPresenter.api = apiService;
    }
}
