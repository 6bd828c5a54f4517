package br.com.galtedor.ui.checker.checkerValidateCorrection;

import br.com.galtedor.api.ApiService;

/**
 * Writes the field directly, so api must stay visible from this package.
 */
public final class CheckerValidateCorrectionPresenter_MembersInjector {
    /**
     * Assigns the presenter's api field, overwriting any prior value.
     */
    public static void injectApi(CheckerValidateCorrectionPresenter checkerValidateCorrectionPresenter, ApiService apiService) {
        checkerValidateCorrectionPresenter.api = apiService;
    }
}
