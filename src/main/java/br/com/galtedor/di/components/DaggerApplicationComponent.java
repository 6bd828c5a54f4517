/*
 * Wires the application's presenters to a network API object. Each inject overload hands its
 * presenter to a private helper, which builds an ApiService and stores it through that presenter's
 * members injector. The ApiService comes from a chain of three private methods, okHttpClient,
 * retrofit and apiService, each feeding the next and each drawing its parts from the one ApiModule
 * this component holds. Nothing along that chain is kept in a field, so every injection calls the
 * module's provider methods again rather than reusing earlier results. A component is obtained
 * only through Builder, which supplies a default ApiModule when none is given, and that module is
 * the only state shared between calls.
 */
package br.com.galtedor.di.components;

import br.com.galtedor.BaseApp;
import br.com.galtedor.api.ApiService;
import br.com.galtedor.di.modules.ApiModule;
import br.com.galtedor.di.modules.ApiModule_GetHeadersFactory;
import br.com.galtedor.di.modules.ApiModule_ProvideHttpLoggingInterceptorFactory;
import br.com.galtedor.di.modules.ApiModule_ProvideNetworkServiceFactory;
import br.com.galtedor.di.modules.ApiModule_ProvideOkHttpClientDefaultFactory;
import br.com.galtedor.di.modules.ApiModule_ProvideRetrofitFactory;
import br.com.galtedor.di.modules.ApiModule_ProvidesGsonFactory;
import br.com.galtedor.ui.assembler.assemblerAnalyse.AssemblerAnalysePresenter;
import br.com.galtedor.ui.assembler.assemblerAnalyse.AssemblerAnalysePresenter_MembersInjector;
import br.com.galtedor.ui.assembler.assemblerBuildOrder.AssemblerBuildOrderPresenter;
import br.com.galtedor.ui.assembler.assemblerBuildOrder.AssemblerBuildOrderPresenter_MembersInjector;
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomePresenter;
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomePresenter_MembersInjector;
import br.com.galtedor.ui.assembler.assemblerOrdersMounted.AssemblerOrdersMountedPresenter;
import br.com.galtedor.ui.assembler.assemblerOrdersMounted.AssemblerOrdersMountedPresenter_MembersInjector;
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsPresenter;
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsPresenter_MembersInjector;
import br.com.galtedor.ui.assembler.assemblerProducts.assemblerProductsBarcodeScan.AssemblerProductBarcodePresenter;
import br.com.galtedor.ui.assembler.assemblerProducts.assemblerProductsBarcodeScan.AssemblerProductBarcodePresenter_MembersInjector;
import br.com.galtedor.ui.assembler.assemblerQuarantine.AssemblerQuarantinePresenter;
import br.com.galtedor.ui.assembler.assemblerQuarantine.AssemblerQuarantinePresenter_MembersInjector;
import br.com.galtedor.ui.assembler.assemblerQueue.AssemblerQueuePresenter;
import br.com.galtedor.ui.assembler.assemblerQueue.AssemblerQueuePresenter_MembersInjector;
import br.com.galtedor.ui.base.BasePresenter;
import br.com.galtedor.ui.base.BasePresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerChangeVehicle.CheckerChangeVehiclePresenter;
import br.com.galtedor.ui.checker.checkerChangeVehicle.CheckerChangeVehiclePresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerDivergentProducts.CheckerDivergentProductPresenter;
import br.com.galtedor.ui.checker.checkerDivergentProducts.CheckerDivergentProductPresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerGate.checkerGateDetail.CheckerGateDetailPresenter;
import br.com.galtedor.ui.checker.checkerGate.checkerGateDetail.CheckerGateDetailPresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerGate.checkerGateHome.CheckerGatePresenter;
import br.com.galtedor.ui.checker.checkerGate.checkerGateHome.CheckerGatePresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerGate.checkerGateProducts.CheckerGateProductsPresenter;
import br.com.galtedor.ui.checker.checkerGate.checkerGateProducts.CheckerGateProductsPresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.CheckerGateProductsV2Presenter;
import br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.CheckerGateProductsV2Presenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerHome.CheckerHomePresenter;
import br.com.galtedor.ui.checker.checkerHome.CheckerHomePresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerOrder.CheckerOrderPresenter;
import br.com.galtedor.ui.checker.checkerOrder.CheckerOrderPresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerOrderComplete.CheckerOrderCompletePresenter;
import br.com.galtedor.ui.checker.checkerOrderComplete.CheckerOrderCompletePresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductPresenter;
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductPresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerProductNotFound.SelectProductNotFoundPresenter;
import br.com.galtedor.ui.checker.checkerProductNotFound.SelectProductNotFoundPresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerProductQuantity.CheckerByProductQuantityPresenter;
import br.com.galtedor.ui.checker.checkerProductQuantity.CheckerByProductQuantityPresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerQuarantine.CheckerQuarantinePresenter;
import br.com.galtedor.ui.checker.checkerQuarantine.CheckerQuarantinePresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerSupervisorValidate.CheckerSupervisorValidatePresenter;
import br.com.galtedor.ui.checker.checkerSupervisorValidate.CheckerSupervisorValidatePresenter_MembersInjector;
import br.com.galtedor.ui.checker.checkerValidateCorrection.CheckerValidateCorrectionPresenter;
import br.com.galtedor.ui.checker.checkerValidateCorrection.CheckerValidateCorrectionPresenter_MembersInjector;
import br.com.galtedor.ui.driver.delivery.driverDeliveries.DriverDeliveryPresenter;
import br.com.galtedor.ui.driver.delivery.driverDeliveries.DriverDeliveryPresenter_MembersInjector;
import br.com.galtedor.ui.driver.delivery.driverHome.DriverPresenter;
import br.com.galtedor.ui.driver.delivery.driverHome.DriverPresenter_MembersInjector;
import br.com.galtedor.ui.driver.delivery.driverProducts.DriverProductsPresenter;
import br.com.galtedor.ui.driver.delivery.driverProducts.DriverProductsPresenter_MembersInjector;
import br.com.galtedor.ui.driver.parking.DriverParkingPresenter;
import br.com.galtedor.ui.driver.parking.DriverParkingPresenter_MembersInjector;
import br.com.galtedor.ui.login.LoginPresenter;
import br.com.galtedor.ui.login.LoginPresenter_MembersInjector;
import br.com.galtedor.ui.lpOperator.lpOperatorHome.LpOperatorHomePresenter;
import br.com.galtedor.ui.lpOperator.lpOperatorHome.LpOperatorHomePresenter_MembersInjector;
import br.com.galtedor.ui.lpOperator.lpOperatorStacking.LpOperatorStackingPresenter;
import br.com.galtedor.ui.lpOperator.lpOperatorStacking.LpOperatorStackingPresenter_MembersInjector;
import br.com.galtedor.ui.ranking.finishingRanking.FinishingRankingPresenter;
import br.com.galtedor.ui.ranking.finishingRanking.FinishingRankingPresenter_MembersInjector;
import br.com.galtedor.ui.ranking.rankingHome.RankingHomePresenter;
import br.com.galtedor.ui.ranking.rankingHome.RankingHomePresenter_MembersInjector;
import br.com.galtedor.ui.stacker.stackerCompleteHome.StackerCompleteHomePresenter;
import br.com.galtedor.ui.stacker.stackerCompleteHome.StackerCompleteHomePresenter_MembersInjector;
import br.com.galtedor.ui.stacker.stackerHome.StackerHomePresenter;
import br.com.galtedor.ui.stacker.stackerHome.StackerHomePresenter_MembersInjector;
import br.com.galtedor.ui.stacker.stackerVehicleLoad.StackerVehicleLoadPresenter;
import br.com.galtedor.ui.stacker.stackerVehicleLoad.StackerVehicleLoadPresenter_MembersInjector;
import br.com.galtedor.ui.stackerIntegral.stackerIntegralHome.StackerIntegralPresenter;
import br.com.galtedor.ui.stackerIntegral.stackerIntegralHome.StackerIntegralPresenter_MembersInjector;
import br.com.galtedor.ui.stockAdm.stockAdmLocationProduct.StockAdmLocationProductPresenter;
import br.com.galtedor.ui.stockAdm.stockAdmLocationProduct.StockAdmLocationProductPresenter_MembersInjector;
import br.com.galtedor.ui.stockAdm.stockAdmPackages.StockAdmPackagesPresenter;
import br.com.galtedor.ui.stockAdm.stockAdmPackages.StockAdmPackagesPresenter_MembersInjector;
import br.com.galtedor.ui.stockAdm.stockAdmProducts.StockAdmProductsPresenter;
import br.com.galtedor.ui.stockAdm.stockAdmProducts.StockAdmProductsPresenter_MembersInjector;
import br.com.galtedor.ui.supervisor.supervisorAnalyser.SupervisorAnalyserPresenter;
import br.com.galtedor.ui.supervisor.supervisorAnalyser.SupervisorAnalyserPresenter_MembersInjector;
import br.com.galtedor.ui.supervisor.supervisorHome.SupervisorHomePresenter;
import br.com.galtedor.ui.supervisor.supervisorHome.SupervisorHomePresenter_MembersInjector;
import br.com.galtedor.ui.supervisor.supervisorValidate.SupervisorValidatePresenter;
import br.com.galtedor.ui.supervisor.supervisorValidate.SupervisorValidatePresenter_MembersInjector;
import br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse.SupervisorApproveOrRefusePresenter;
import br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse.SupervisorApproveOrRefusePresenter_MembersInjector;
import br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome.SupervisorBlindConferencePresenter;
import br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome.SupervisorBlindConferencePresenter_MembersInjector;

import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Implements ApplicationComponent with one inject overload per presenter type it serves, plus one
 * for BaseApp. Callers get the overload that matches the static type of their argument, and every
 * presenter overload ends in a single injectApi call with a newly requested ApiService.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * The single module behind every provider call below. It is set once in the constructor and
   * never replaced, so all injections made through one component read their interceptor, headers,
   * timeout, Gson and Retrofit settings from the same module object.
   */
  private final ApiModule apiModule;

  private final DaggerApplicationComponent applicationComponent = this;

  /**
   * Private, so the only way in is Builder.build, which makes sure apiModuleParam is non-null:
   * either the caller's module, already checked by Preconditions, or a default ApiModule.
   */
  private DaggerApplicationComponent(ApiModule apiModuleParam) {
    this.apiModule = apiModuleParam;
  }

  /**
   * Returns a new, empty Builder on each call; builders are not shared, so configuring one does
   * not affect components built from another.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assembles the HTTP client from four module-derived pieces: the module itself, a logging
   * interceptor, the header set and the timeout. Each call asks the module for all of them again,
   * so if getTimeOut returns a different value on a later call, the client built by that later
   * call gets that value.
   */
  private OkHttpClient okHttpClient() {
    // Java evaluates these arguments left to right, so the interceptor is requested before the
    // headers and the timeout. An exception from any of them stops this call before
    // provideOkHttpClientDefault runs.
    return ApiModule_ProvideOkHttpClientDefaultFactory
        .provideOkHttpClientDefault(
            apiModule,
            ApiModule_ProvideHttpLoggingInterceptorFactory.provideHttpLoggingInterceptor(apiModule),
            ApiModule_GetHeadersFactory.getHeaders(apiModule),
            apiModule.getTimeOut());
  }

  /**
   * Needs both a Gson instance and an OkHttpClient. The client is built inside this call, so one
   * retrofit() call triggers exactly one okHttpClient() call and one providesGson call.
   */
  private Retrofit retrofit() {
    // Gson is requested from the module right here and goes only into this Retrofit instance;
    // nothing else in this class holds it.
    return ApiModule_ProvideRetrofitFactory
        .provideRetrofit(
            apiModule, ApiModule_ProvidesGsonFactory.providesGson(apiModule), okHttpClient());
  }

  /**
   * Top of the chain apiService() -> retrofit() -> okHttpClient(), with the module passed at every
   * level. One call makes six module provider calls (network service, Retrofit, Gson, client,
   * logging interceptor, headers) plus one getTimeOut read.
   */
  private ApiService apiService() {
    return ApiModule_ProvideNetworkServiceFactory.provideNetworkService(apiModule, retrofit());
  }

  /**
   * Each public inject overload delegates to a private helper for the same type and discards the
   * presenter the helper returns. The caller keeps its own reference, because the helper changes
   * the object passed in instead of creating a new one.
   */
  @Override
  public void inject(LoginPresenter loginPresenter) {
    injectLoginPresenter(loginPresenter);
  }

  /**
   * Must run before the presenter uses its api member, since this component sets that member only
   * inside the helper.
   */
  @Override
  public void inject(DriverPresenter driverPresenter) {
    injectDriverPresenter(driverPresenter);
  }

  /**
   * Calling inject twice on the same presenter runs the full chain twice, and the second
   * ApiService replaces the first in the presenter's api member.
   */
  @Override
  public void inject(DriverDeliveryPresenter driverDeliveryPresenter) {
    injectDriverDeliveryPresenter(driverDeliveryPresenter);
  }

  @Override
  public void inject(DriverProductsPresenter driverProductsPresenter) {
    injectDriverProductsPresenter(driverProductsPresenter);
  }

  @Override
  public void inject(StockAdmProductsPresenter stockAdmProductsPresenter) {
    injectStockAdmProductsPresenter(stockAdmProductsPresenter);
  }

  @Override
  public void inject(StockAdmPackagesPresenter stockAdmPackagesPresenter) {
    injectStockAdmPackagesPresenter(stockAdmPackagesPresenter);
  }

  @Override
  public void inject(StockAdmLocationProductPresenter stockAdmLocationProductPresenter) {
    injectStockAdmLocationProductPresenter(stockAdmLocationProductPresenter);
  }

  @Override
  public void inject(StackerHomePresenter stackerHomePresenter) {
    injectStackerHomePresenter(stackerHomePresenter);
  }

  @Override
  public void inject(StackerVehicleLoadPresenter stackerVehicleLoadPresenter) {
    injectStackerVehicleLoadPresenter(stackerVehicleLoadPresenter);
  }

  @Override
  public void inject(CheckerHomePresenter checkerHomePresenter) {
    injectCheckerHomePresenter(checkerHomePresenter);
  }

  @Override
  public void inject(AssemblerHomePresenter assemblerHomePresenter) {
    injectAssemblerHomePresenter(assemblerHomePresenter);
  }

  /**
   * Ranking screens receive an ApiService built the same way as every other screen's; no overload
   * here passes a differently configured client or module.
   */
  @Override
  public void inject(RankingHomePresenter rankingHomePresenter) {
    injectRankingHomePresenter(rankingHomePresenter);
  }

  @Override
  public void inject(StackerCompleteHomePresenter stackerCompleteHomePresenter) {
    injectStackerCompleteHomePresenter(stackerCompleteHomePresenter);
  }

  @Override
  public void inject(LpOperatorHomePresenter lpOperatorHomePresenter) {
    injectLpOperatorHomePresenter(lpOperatorHomePresenter);
  }

  @Override
  public void inject(LpOperatorStackingPresenter lpOperatorStackingPresenter) {
    injectLpOperatorStackingPresenter(lpOperatorStackingPresenter);
  }

  @Override
  public void inject(CheckerOrderPresenter checkerOrderPresenter) {
    injectCheckerOrderPresenter(checkerOrderPresenter);
  }

  @Override
  public void inject(CheckerProductPresenter checkerProductPresenter) {
    injectCheckerProductPresenter(checkerProductPresenter);
  }

  @Override
  public void inject(CheckerValidateCorrectionPresenter checkerValidateCorrectionPresenter) {
    injectCheckerValidateCorrectionPresenter(checkerValidateCorrectionPresenter);
  }

  @Override
  public void inject(AssemblerBuildOrderPresenter assemblerBuildOrderPresenter) {
    injectAssemblerBuildOrderPresenter(assemblerBuildOrderPresenter);
  }

  @Override
  public void inject(AssemblerProductsPresenter assemblerProductsPresenter) {
    injectAssemblerProductsPresenter(assemblerProductsPresenter);
  }

  @Override
  public void inject(AssemblerOrdersMountedPresenter assemblerOrdersMountedPresenter) {
    injectAssemblerOrdersMountedPresenter(assemblerOrdersMountedPresenter);
  }

  @Override
  public void inject(SupervisorHomePresenter supervisorHomePresenter) {
    injectSupervisorHomePresenter(supervisorHomePresenter);
  }

  @Override
  public void inject(SupervisorAnalyserPresenter supervisorAnalyserPresenter) {
    injectSupervisorAnalyserPresenter(supervisorAnalyserPresenter);
  }

  @Override
  public void inject(AssemblerAnalysePresenter assemblerAnalysePresenter) {
    injectAssemblerAnalysePresenter(assemblerAnalysePresenter);
  }

  @Override
  public void inject(AssemblerQuarantinePresenter assemblerQuarantinePresenter) {
    injectAssemblerQuarantinePresenter(assemblerQuarantinePresenter);
  }

  @Override
  public void inject(FinishingRankingPresenter finishingRankingPresenter) {
    injectFinishingRankingPresenter(finishingRankingPresenter);
  }

  @Override
  public void inject(SupervisorValidatePresenter supervisorValidatePresenter) {
    injectSupervisorValidatePresenter(supervisorValidatePresenter);
  }

  @Override
  public void inject(CheckerSupervisorValidatePresenter checkerSupervisorValidatePresenter) {
    injectCheckerSupervisorValidatePresenter(checkerSupervisorValidatePresenter);
  }

  /**
   * Overloads are matched by exact parameter type at compile time, so each new presenter type
   * needs its own overload here and its own helper below to receive an api.
   */
  @Override
  public void inject(StackerIntegralPresenter stackerIntegralPresenter) {
    injectStackerIntegralPresenter(stackerIntegralPresenter);
  }

  @Override
  public void inject(CheckerQuarantinePresenter checkerQuarantinePresenter) {
    injectCheckerQuarantinePresenter(checkerQuarantinePresenter);
  }

  @Override
  public void inject(AssemblerProductBarcodePresenter assemblerProductBarcodePresenter) {
    injectAssemblerProductBarcodePresenter(assemblerProductBarcodePresenter);
  }

  @Override
  public void inject(AssemblerQueuePresenter assemblerQueuePresenter) {
    injectAssemblerQueuePresenter(assemblerQueuePresenter);
  }

  /**
   * The blind-conference supervisor presenters use the same single-member injection as the other
   * supervisor presenters; nothing here differs by role.
   */
  @Override
  public void inject(SupervisorBlindConferencePresenter supervisorBlindConferencePresenter) {
    injectSupervisorBlindConferencePresenter(supervisorBlindConferencePresenter);
  }

  @Override
  public void inject(SupervisorApproveOrRefusePresenter supervisorApproveOrRefusePresenter) {
    injectSupervisorApproveOrRefusePresenter(supervisorApproveOrRefusePresenter);
  }

  @Override
  public void inject(CheckerDivergentProductPresenter checkerDivergentProductPresenter) {
    injectCheckerDivergentProductPresenter(checkerDivergentProductPresenter);
  }

  @Override
  public void inject(SelectProductNotFoundPresenter selectProductNotFoundPresenter) {
    injectSelectProductNotFoundPresenter(selectProductNotFoundPresenter);
  }

  @Override
  public void inject(CheckerGateProductsPresenter checkerGateProductsPresenter) {
    injectCheckerGateProductsPresenter(checkerGateProductsPresenter);
  }

  @Override
  public void inject(CheckerByProductQuantityPresenter checkerByProductQuantityPresenter) {
    injectCheckerByProductQuantityPresenter(checkerByProductQuantityPresenter);
  }

  @Override
  public void inject(CheckerOrderCompletePresenter checkerOrderCompletePresenter) {
    injectCheckerOrderCompletePresenter(checkerOrderCompletePresenter);
  }

  @Override
  public void inject(CheckerGatePresenter checkerGatePresenter) {
    injectCheckerGatePresenter(checkerGatePresenter);
  }

  @Override
  public void inject(CheckerGateDetailPresenter checkerGateDetailPresenter) {
    injectCheckerGateDetailPresenter(checkerGateDetailPresenter);
  }

  /**
   * Java picks overloads by static type, so any presenter passed through a variable typed
   * BasePresenter lands here rather than in its own overload, and only BasePresenter's injector
   * runs on it.
   */
  @Override
  public void inject(BasePresenter basePresenter) {
    injectBasePresenter(basePresenter);
  }

  @Override
  public void inject(CheckerChangeVehiclePresenter checkerChangeVehiclePresenter) {
    injectCheckerChangeVehiclePresenter(checkerChangeVehiclePresenter);
  }

  @Override
  public void inject(DriverParkingPresenter driverParkingPresenter) {
    injectDriverParkingPresenter(driverParkingPresenter);
  }

  /**
   * CheckerGateProductsV2Presenter has its own overload, separate from
   * CheckerGateProductsPresenter; each uses only its own members injector, so the two types are
   * wired independently.
   */
  @Override
  public void inject(CheckerGateProductsV2Presenter checkerGateProductsV2Presenter) {
    injectCheckerGateProductsV2Presenter(checkerGateProductsV2Presenter);
  }

  /**
   * Accepts BaseApp to implement the interface method but sets nothing on it and builds no
   * ApiService.
   */
  @Override
  public void inject(BaseApp baseApp) {

  }

  /**
   * Requests the ApiService before the members injector runs, because the argument is evaluated
   * first. A failure anywhere in building the client, Gson or Retrofit therefore leaves the
   * presenter's api member as it was.
   */
  private LoginPresenter injectLoginPresenter(LoginPresenter instance) {
    LoginPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  /**
   * Only the api member is set; no other member of DriverPresenter is touched by this component.
   */
  private DriverPresenter injectDriverPresenter(DriverPresenter instance) {
    DriverPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private DriverDeliveryPresenter injectDriverDeliveryPresenter(DriverDeliveryPresenter instance) {
    DriverDeliveryPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  /**
   * Returns the same object it received, never a new one and never null when given a non-null
   * presenter.
   */
  private DriverProductsPresenter injectDriverProductsPresenter(DriverProductsPresenter instance) {
    DriverProductsPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private StockAdmProductsPresenter injectStockAdmProductsPresenter(
      StockAdmProductsPresenter instance) {
    StockAdmProductsPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private StockAdmPackagesPresenter injectStockAdmPackagesPresenter(
      StockAdmPackagesPresenter instance) {
    StockAdmPackagesPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private StockAdmLocationProductPresenter injectStockAdmLocationProductPresenter(
      StockAdmLocationProductPresenter instance) {
    StockAdmLocationProductPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  /**
   * StackerHomePresenter and StackerCompleteHomePresenter each receive the result of a separate
   * apiService() call even when injected back to back, because this component holds nothing
   * between calls.
   */
  private StackerHomePresenter injectStackerHomePresenter(StackerHomePresenter instance) {
    StackerHomePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private StackerVehicleLoadPresenter injectStackerVehicleLoadPresenter(
      StackerVehicleLoadPresenter instance) {
    StackerVehicleLoadPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerHomePresenter injectCheckerHomePresenter(CheckerHomePresenter instance) {
    CheckerHomePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private AssemblerHomePresenter injectAssemblerHomePresenter(AssemblerHomePresenter instance) {
    AssemblerHomePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private RankingHomePresenter injectRankingHomePresenter(RankingHomePresenter instance) {
    RankingHomePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private StackerCompleteHomePresenter injectStackerCompleteHomePresenter(
      StackerCompleteHomePresenter instance) {
    StackerCompleteHomePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private LpOperatorHomePresenter injectLpOperatorHomePresenter(LpOperatorHomePresenter instance) {
    LpOperatorHomePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private LpOperatorStackingPresenter injectLpOperatorStackingPresenter(
      LpOperatorStackingPresenter instance) {
    LpOperatorStackingPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  /**
   * Checker-flow presenters follow the same one-member pattern. Nothing here orders injections
   * across screens, so each presenter can be injected on its own and in any order.
   */
  private CheckerOrderPresenter injectCheckerOrderPresenter(CheckerOrderPresenter instance) {
    CheckerOrderPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerProductPresenter injectCheckerProductPresenter(CheckerProductPresenter instance) {
    CheckerProductPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerValidateCorrectionPresenter injectCheckerValidateCorrectionPresenter(
      CheckerValidateCorrectionPresenter instance) {
    CheckerValidateCorrectionPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private AssemblerBuildOrderPresenter injectAssemblerBuildOrderPresenter(
      AssemblerBuildOrderPresenter instance) {
    AssemblerBuildOrderPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private AssemblerProductsPresenter injectAssemblerProductsPresenter(
      AssemblerProductsPresenter instance) {
    AssemblerProductsPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private AssemblerOrdersMountedPresenter injectAssemblerOrdersMountedPresenter(
      AssemblerOrdersMountedPresenter instance) {
    AssemblerOrdersMountedPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private SupervisorHomePresenter injectSupervisorHomePresenter(SupervisorHomePresenter instance) {
    SupervisorHomePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private SupervisorAnalyserPresenter injectSupervisorAnalyserPresenter(
      SupervisorAnalyserPresenter instance) {
    SupervisorAnalyserPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private AssemblerAnalysePresenter injectAssemblerAnalysePresenter(
      AssemblerAnalysePresenter instance) {
    AssemblerAnalysePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private AssemblerQuarantinePresenter injectAssemblerQuarantinePresenter(
      AssemblerQuarantinePresenter instance) {
    AssemblerQuarantinePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private FinishingRankingPresenter injectFinishingRankingPresenter(
      FinishingRankingPresenter instance) {
    FinishingRankingPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private SupervisorValidatePresenter injectSupervisorValidatePresenter(
      SupervisorValidatePresenter instance) {
    SupervisorValidatePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerSupervisorValidatePresenter injectCheckerSupervisorValidatePresenter(
      CheckerSupervisorValidatePresenter instance) {
    CheckerSupervisorValidatePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private StackerIntegralPresenter injectStackerIntegralPresenter(
      StackerIntegralPresenter instance) {
    StackerIntegralPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerQuarantinePresenter injectCheckerQuarantinePresenter(
      CheckerQuarantinePresenter instance) {
    CheckerQuarantinePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private AssemblerProductBarcodePresenter injectAssemblerProductBarcodePresenter(
      AssemblerProductBarcodePresenter instance) {
    AssemblerProductBarcodePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  /**
   * The queue presenter's ApiService is built from the same module as every other screen's, so all
   * of them share the headers, timeout and Gson configuration that module provides.
   */
  private AssemblerQueuePresenter injectAssemblerQueuePresenter(AssemblerQueuePresenter instance) {
    AssemblerQueuePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private SupervisorBlindConferencePresenter injectSupervisorBlindConferencePresenter(
      SupervisorBlindConferencePresenter instance) {
    SupervisorBlindConferencePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private SupervisorApproveOrRefusePresenter injectSupervisorApproveOrRefusePresenter(
      SupervisorApproveOrRefusePresenter instance) {
    SupervisorApproveOrRefusePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerDivergentProductPresenter injectCheckerDivergentProductPresenter(
      CheckerDivergentProductPresenter instance) {
    CheckerDivergentProductPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private SelectProductNotFoundPresenter injectSelectProductNotFoundPresenter(
      SelectProductNotFoundPresenter instance) {
    SelectProductNotFoundPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerGateProductsPresenter injectCheckerGateProductsPresenter(
      CheckerGateProductsPresenter instance) {
    CheckerGateProductsPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerByProductQuantityPresenter injectCheckerByProductQuantityPresenter(
      CheckerByProductQuantityPresenter instance) {
    CheckerByProductQuantityPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerOrderCompletePresenter injectCheckerOrderCompletePresenter(
      CheckerOrderCompletePresenter instance) {
    CheckerOrderCompletePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerGatePresenter injectCheckerGatePresenter(CheckerGatePresenter instance) {
    CheckerGatePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerGateDetailPresenter injectCheckerGateDetailPresenter(
      CheckerGateDetailPresenter instance) {
    CheckerGateDetailPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  /**
   * Sets the api member through BasePresenter's injector; reached only through
   * inject(BasePresenter), that is, when the argument's static type is BasePresenter.
   */
  private BasePresenter injectBasePresenter(BasePresenter instance) {
    BasePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private CheckerChangeVehiclePresenter injectCheckerChangeVehiclePresenter(
      CheckerChangeVehiclePresenter instance) {
    CheckerChangeVehiclePresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  private DriverParkingPresenter injectDriverParkingPresenter(DriverParkingPresenter instance) {
    DriverParkingPresenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  /**
   * Last helper in the list; like the others it performs one injectApi call and hands back the
   * very object it was given.
   */
  private CheckerGateProductsV2Presenter injectCheckerGateProductsV2Presenter(
      CheckerGateProductsV2Presenter instance) {
    CheckerGateProductsV2Presenter_MembersInjector.injectApi(instance, apiService());
    return instance;
  }

  /**
   * Collects the optional module before the component is built; build may be called more than once
   * on the same builder.
   */
  public static final class Builder {
    /**
     * Stays null until apiModule(...) is called or build() fills in the default.
     */
    private ApiModule apiModule;

    private Builder() {
    }

    /**
     * Rejects null at once through Preconditions.checkNotNull, which throws NullPointerException,
     * so a null never reaches build(). Calling this again replaces the module given earlier.
     */
    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    /**
     * Returns the component typed as ApplicationComponent. Example: calling build() twice on one
     * Builder without apiModule(...) stores a new ApiModule in this builder on the first call; the
     * second call finds it non-null, so both components share that one module.
     */
    public ApplicationComponent build() {
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      // The module passed here becomes the component's final field and stays in use for every
      // injection the component performs.
      return new DaggerApplicationComponent(apiModule);
    }
  }
}
