/*
 * Splits the gate detail screen into a view, told of gate exit or entry success or failure, and a
 * presenter that receives the validated form values, check type and load id.
 */
package br.com.galtedor.ui.checker.checkerGate.checkerGateDetail

import br.com.galtedor.ui.base.BaseContract

interface CheckerGateDetailContract {

    interface View : BaseContract.View {
        fun gateExitSuccess()
        fun gateExitFailed()
        fun gateEntrySuccess()
        fun gateEntryFailed()
    }

    interface Presenter {
        fun executeGateAction(
            quantityCone: Int,
            quantityCart: Int,
            kilometer: Double,
            comment: String,
            checkTypeEnum: CheckTypeEnum,
            loadId: Int
        )
    }
}
