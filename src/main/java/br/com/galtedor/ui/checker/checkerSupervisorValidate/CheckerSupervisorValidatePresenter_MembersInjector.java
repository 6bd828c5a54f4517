package br.com.galtedor.ui.checker.checkerSupervisorValidate;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class CheckerSupervisorValidatePresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(CheckerSupervisorValidatePresenter checkerSupervisorValidatePresenter, ApiService apiService) {
        checkerSupervisorValidatePresenter.api = apiService;
    }
}
