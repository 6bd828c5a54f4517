/*
 * Declares one `inject` overload for the application class and for each presenter type in the
 * login, assembler, checker, driver, LP operator, ranking, stacker, stock admin and supervisor
 * screens. Every overload returns `Unit` and takes exactly one concrete class, so each caller
 * passes itself to the overload for its own type. No implementation of the interface appears here.
 */
package br.com.galtedor.di.components

import br.com.galtedor.BaseApp
import br.com.galtedor.ui.assembler.assemblerAnalyse.AssemblerAnalysePresenter
import br.com.galtedor.ui.assembler.assemblerBuildOrder.AssemblerBuildOrderPresenter
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomePresenter
import br.com.galtedor.ui.assembler.assemblerOrdersMounted.AssemblerOrdersMountedPresenter
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsPresenter
import br.com.galtedor.ui.assembler.assemblerProducts.assemblerProductsBarcodeScan.AssemblerProductBarcodePresenter
import br.com.galtedor.ui.assembler.assemblerQuarantine.AssemblerQuarantinePresenter
import br.com.galtedor.ui.assembler.assemblerQueue.AssemblerQueuePresenter
import br.com.galtedor.ui.base.BasePresenter
import br.com.galtedor.ui.checker.checkerChangeVehicle.CheckerChangeVehiclePresenter
import br.com.galtedor.ui.checker.checkerDivergentProducts.CheckerDivergentProductPresenter
import br.com.galtedor.ui.checker.checkerGate.checkerGateDetail.CheckerGateDetailPresenter
import br.com.galtedor.ui.checker.checkerGate.checkerGateHome.CheckerGatePresenter
import br.com.galtedor.ui.checker.checkerGate.checkerGateProducts.CheckerGateProductsPresenter
import br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.CheckerGateProductsV2Presenter
import br.com.galtedor.ui.checker.checkerHome.CheckerHomePresenter
import br.com.galtedor.ui.checker.checkerOrder.CheckerOrderPresenter
import br.com.galtedor.ui.checker.checkerOrderComplete.CheckerOrderCompletePresenter
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductPresenter
import br.com.galtedor.ui.checker.checkerProductNotFound.SelectProductNotFoundPresenter
import br.com.galtedor.ui.checker.checkerProductQuantity.CheckerByProductQuantityPresenter
import br.com.galtedor.ui.checker.checkerQuarantine.CheckerQuarantinePresenter
import br.com.galtedor.ui.checker.checkerSupervisorValidate.CheckerSupervisorValidatePresenter
import br.com.galtedor.ui.checker.checkerValidateCorrection.CheckerValidateCorrectionPresenter
import br.com.galtedor.ui.driver.delivery.driverDeliveries.DriverDeliveryPresenter
import br.com.galtedor.ui.driver.delivery.driverHome.DriverPresenter
import br.com.galtedor.ui.driver.delivery.driverProducts.DriverProductsPresenter
import br.com.galtedor.ui.driver.parking.DriverParkingPresenter
import br.com.galtedor.ui.login.LoginPresenter
import br.com.galtedor.ui.lpOperator.lpOperatorHome.LpOperatorHomePresenter
import br.com.galtedor.ui.lpOperator.lpOperatorStacking.LpOperatorStackingPresenter
import br.com.galtedor.ui.ranking.finishingRanking.FinishingRankingPresenter
import br.com.galtedor.ui.ranking.rankingHome.RankingHomePresenter
import br.com.galtedor.ui.stacker.stackerCompleteHome.StackerCompleteHomePresenter
import br.com.galtedor.ui.stacker.stackerHome.StackerHomePresenter
import br.com.galtedor.ui.stacker.stackerVehicleLoad.StackerVehicleLoadPresenter
import br.com.galtedor.ui.stackerIntegral.stackerIntegralHome.StackerIntegralPresenter
import br.com.galtedor.ui.stockAdm.stockAdmLocationProduct.StockAdmLocationProductPresenter
import br.com.galtedor.ui.stockAdm.stockAdmPackages.StockAdmPackagesPresenter
import br.com.galtedor.ui.stockAdm.stockAdmProducts.StockAdmProductsPresenter
import br.com.galtedor.ui.supervisor.supervisorAnalyser.SupervisorAnalyserPresenter
import br.com.galtedor.ui.supervisor.supervisorHome.SupervisorHomePresenter
import br.com.galtedor.ui.supervisor.supervisorValidate.SupervisorValidatePresenter
import br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse.SupervisorApproveOrRefusePresenter
import br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome.SupervisorBlindConferencePresenter

/**
 * Kotlin picks the overload from the argument's static type at compile time. A presenter
 * referenced as `BasePresenter` therefore reaches the `BasePresenter` overload, even when the
 * object is one of the subclasses listed below. A presenter type with no overload of its own
 * cannot call `inject` with its own type.
 */
interface ApplicationComponent {

    /**
     * The only overload whose parameter is not a presenter; it takes the application object.
     */
    fun inject(baseApp: BaseApp)

    fun inject(assemblerAnalysePresenter: AssemblerAnalysePresenter)

    fun inject(assemblerBuildOrderPresenter: AssemblerBuildOrderPresenter)

    fun inject(assemblerHomePresenter: AssemblerHomePresenter)

    fun inject(assemblerOrdersMountedPresenter: AssemblerOrdersMountedPresenter)

    fun inject(assemblerProductsPresenter: AssemblerProductsPresenter)

    fun inject(assemblerProductBarcodePresenter: AssemblerProductBarcodePresenter)

    fun inject(assemblerQuarantinePresenter: AssemblerQuarantinePresenter)

    fun inject(assemblerQueuePresenter: AssemblerQueuePresenter)

    /**
     * The shared presenter base type gets its own overload. It serves calls made through a
     * `BasePresenter`-typed reference, such as `this` inside that class.
     */
    fun inject(basePresenter: BasePresenter)

    fun inject(checkerChangeVehiclePresenter: CheckerChangeVehiclePresenter)

    fun inject(checkerDivergentProductPresenter: CheckerDivergentProductPresenter)

    fun inject(checkerGateDetailPresenter: CheckerGateDetailPresenter)

    fun inject(checkerGatePresenter: CheckerGatePresenter)

    fun inject(checkerGateProductsPresenter: CheckerGateProductsPresenter)

    /**
     * The V2 products presenter is a separate type from the one above. Each needs its own
     * overload, even though they share a package prefix.
     */
    fun inject(checkerGateProductsV2Presenter: CheckerGateProductsV2Presenter)

    fun inject(checkerHomePresenter: CheckerHomePresenter)

    fun inject(checkerOrderPresenter: CheckerOrderPresenter)

    fun inject(checkerOrderCompletePresenter: CheckerOrderCompletePresenter)

    fun inject(checkerProductPresenter: CheckerProductPresenter)

    /**
     * The parameter name and type start with "Select", unlike the package name. Overload matching
     * goes by the type `SelectProductNotFoundPresenter`.
     */
    fun inject(selectProductNotFoundPresenter: SelectProductNotFoundPresenter)

    fun inject(checkerByProductQuantityPresenter: CheckerByProductQuantityPresenter)

    fun inject(checkerQuarantinePresenter: CheckerQuarantinePresenter)

    fun inject(checkerSupervisorValidatePresenter: CheckerSupervisorValidatePresenter)

    fun inject(checkerValidateCorrectionPresenter: CheckerValidateCorrectionPresenter)

    fun inject(driverDeliveryPresenter: DriverDeliveryPresenter)

    fun inject(driverPresenter: DriverPresenter)

    fun inject(driverProductsPresenter: DriverProductsPresenter)

    fun inject(driverParkingPresenter: DriverParkingPresenter)

    fun inject(loginPresenter: LoginPresenter)

    fun inject(lpOperatorHomePresenter: LpOperatorHomePresenter)

    fun inject(lpOperatorStackingPresenter: LpOperatorStackingPresenter)

    fun inject(finishingRankingPresenter: FinishingRankingPresenter)

    fun inject(rankingHomePresenter: RankingHomePresenter)

    fun inject(stackerCompleteHomePresenter: StackerCompleteHomePresenter)

    fun inject(stackerHomePresenter: StackerHomePresenter)

    fun inject(stackerVehicleLoadPresenter: StackerVehicleLoadPresenter)

    fun inject(stackerIntegralPresenter: StackerIntegralPresenter)

    fun inject(stockAdmLocationProductPresenter: StockAdmLocationProductPresenter)

    fun inject(stockAdmPackagesPresenter: StockAdmPackagesPresenter)

    fun inject(stockAdmProductsPresenter: StockAdmProductsPresenter)

    fun inject(supervisorAnalyserPresenter: SupervisorAnalyserPresenter)

    fun inject(supervisorHomePresenter: SupervisorHomePresenter)

    fun inject(supervisorValidatePresenter: SupervisorValidatePresenter)

    fun inject(supervisorApproveOrRefusePresenter: SupervisorApproveOrRefusePresenter)

    fun inject(supervisorBlindConferencePresenter: SupervisorBlindConferencePresenter)
}
