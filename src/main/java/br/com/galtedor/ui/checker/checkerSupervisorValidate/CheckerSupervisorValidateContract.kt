/*
 * Callbacks the validation presenter uses to report whether the order update succeeded.
 */
package br.com.galtedor.ui.checker.checkerSupervisorValidate

import br.com.galtedor.ui.base.BaseContract

interface CheckerSupervisorValidateContract {

    interface View : BaseContract.View {
        fun validateSuccess()
        fun validateFailed()

    }

}
