/*
 * Holds app-wide mutable state in one object: contexts, the current order and load, user and role
 * data, assembler and checker presenters, feature flags and blind-conference settings. Any class
 * reads and writes these fields directly. The lateinit fields throw if read before they are
 * assigned, so the code that sets them must run first. The nullable fields start as null. The
 * release-dialog load id list is the only field with helper methods, which append to it and empty
 * it.
 */
package br.com.galtedor.utils

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import br.com.galtedor.models.CheckingProgressModel
import br.com.galtedor.models.Load
import br.com.galtedor.models.Order
import br.com.galtedor.models.Product
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.models.RequestQueue
import br.com.galtedor.models.User
import br.com.galtedor.ui.assembler.assemblerBuildOrder.AssemblerBuildOrderContract
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeContract
import br.com.galtedor.ui.assembler.assemblerProducts.AssemblerProductsContract
import br.com.galtedor.ui.assembler.assemblerQuarantine.AssemblerQuarantineContract
import br.com.galtedor.ui.assembler.assemblerQueue.AssemblerQueueContract
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductContract
import br.com.galtedor.ui.checker.checkerQuarantine.CheckerQuarantineContract

object ApplicationSingleton {
    lateinit var appContext: Context

    lateinit var assemblerContext: Context

    var queueAssembler: RequestQueue? = null

    var order: Order? = null
    var load: Load? = null
    var roleId :Int? = null
    var roleIdRefuse :Int? = null
    var refusalHasArrived :Boolean? = null
    var refusalAwait :Boolean? = null

    lateinit var currentAssemblerActivity: AppCompatActivity

    var isSapIntegration: Boolean = false
    var assemblerInQueue = false

    var presenterOrder: AssemblerHomeContract.Presenter? = null
    var presenterProducts: AssemblerProductsContract.Presenter? = null
    var presenterBuildOrder: AssemblerBuildOrderContract.Presenter? = null
    var presenterQuarantine: AssemblerQuarantineContract.Presenter? = null
    var presenterQueue: AssemblerQueueContract.Presenter? = null
    lateinit var presenterCheckerProduct: CheckerProductContract.Presenter
    lateinit var checkerQuarantinePresenter: CheckerQuarantineContract.Presenter

    var supervisor: User? = null
    var user: User? = null
    var localityId: Int? = null

    var isEnableBarcode = false
    /**
     * Both start empty; AppSharedPreferences writes baseUrl whenever it saves or reads the stored
     * URL.
     */
    var baseUrl = String()
    var authorization = String()

    var colorPrimary: String? = null

    lateinit var baseActivityContext: Context
    lateinit var divergentProducts: MutableList<Product>
    var dialogReleaseAlreadyVisible = false
    var isAlreadyShowDialogRefuse = false
    var isSeparatorRole = false
    var checkingProgressAssembler: CheckingProgressModel? = null
    var checkerProductsNotFound: List<ProductNotFound>? = null
    var isBlindConference = false
    /**
     * Defaults to NO_CONFERENCE, the entry whose code is -1.
     */
    var blindConferenceTypeEnum = BlindConferenceTypeEnum.NO_CONFERENCE
    /**
     * Starts at 3; nothing in this object changes it.
     */
    var numberAttemptsConference = 3

    var productsUnderConference: List<Product>? = null

    var isRanking = false

    var isLogoff = false

    var isRunningTest = false

    var isCheckForDivergence = false

    /**
     * The reference is fixed, but the contents change through the two methods below. add does not
     * check for duplicates, so the same id can appear twice.
     */
    val listLoadsIdDialogRelease = ArrayList<Int>()

    fun addLoadIdDialogRelease(id: Int) {
        listLoadsIdDialogRelease.add(id)
    }

    fun clearListLoadsIdDialogRelease() {
        listLoadsIdDialogRelease.clear()
    }
}
